/*
 * Shows the user's profile as a list of headers, name, email, phone and security question rows,
 * adding "add" rows where data is missing, and lets the user edit or remove entries. loadProfile
 * fetches the profile through SdkFacade on the IO scheduler and stores it in userProfileResponse
 * and ProfileStateHolder. setupProfileItems then rebuilds profileItems, the list the
 * ProfileEditAdapter reads. The adapter's listener sends row actions either to AccountActivity,
 * with the profile bundled, or to an authenticated SdkFacade call whose result patches
 * profileItems in place. Connectivity changes and SDK errors drive the offline view, and going
 * from offline back to online reloads the profile.
 */
package com.soldenix.common.ui.profile

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.request.ContentEmptyRequest
import com.bravora.android.sdk.api.models.request.UserProfileRequest
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.soldenix.common.SessionState
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.fingerprint.authenticateFromFragment
import com.soldenix.common.ui.pair.AccountActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import com.soldenix.style.ItsMeTextView
import app.account.DataResult
import app.account.SdkFacade
import app.ui.binding.FragmentProfileBinding
import prefs.AppPrefs
import app.idle.CallCounter
import app.ui.listeners.ProfileActionListener2
import app.totp.convert.ContactAddType
import app.totp.convert.ProfileEditAddData
import app.totp.convert.ProfileEditDefault
import app.totp.convert.ProfileEditFooter
import app.totp.convert.ProfileEditHeader
import app.totp.convert.ProfileEditItem
import app.totp.convert.ProfileField
import app.totp.convert.VerificationChannel
import androidx.navigation.fragment.NavHostFragment
import network.observeConnectivity
import app.payload.SecureResult
import app.profile.ProfileEditAdapter
import app.profile.ProfileStateHolder
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import secureauth.android.token.R
import java.util.Locale

/**
 * The profile can arrive in two ways: create2 presets it before the view exists, or the first
 * loadProfile in onViewCreated fills it. Every method that reads userProfileResponse relies on one
 * of these having happened.
 */
class ProfileFragment : BaseFragment(R.layout.fragment_profile) {

    private val binding by viewBinding(FragmentProfileBinding::bind)
    /**
     * Reading this before create2 or a successful load throws, which is why onResume and
     * onViewCreated check isInitialized first.
     */
    private lateinit var userProfileResponse: UserProfileResponse
    /**
     * Stays null until setupAdapter runs, so setupProfileItems uses safe calls and can run before
     * the adapter exists.
     */
    private var adapter: ProfileEditAdapter? = null
    /**
     * The same list instance is handed to the adapter, so every add or remove here is what the
     * RecyclerView shows. Listener positions index straight into it.
     */
    private val profileItems = ArrayList<ProfileEditItem>()
    /**
     * Evaluated once on first access. If the context is null at that moment, null is cached and
     * connectivity is never observed.
     */
    private val connectivityLazy by lazy {
        context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    }
    /**
     * Starts true and is updated by the connectivity collector; onSDKAlwaysError reads it to pick
     * which offline text to show.
     */
    private var online = true

    override fun onPause() {
        super.onPause()
        binding.offlineView.hide();
    }

    override fun onResume() {
        super.onResume()

        // If the fragment wasn't built with create2 and the first load hasn't finished, skip; the
        // load callback in onViewCreated does the first fill instead.
        if(!this::userProfileResponse.isInitialized) {
            return
        }

        // The list is rebuilt from the profile already held so the screen is filled at once, then
        // refreshed from the SDK, for example after coming back from AccountActivity.
        setupProfileItems()
        loadProfile()

        // Each emission reloads the profile so the list reflects a newly verified email. A new
        // subscription is made on every resume.
        SessionState.emailVerifiedSubject
            .subscribeOn(IoScheduler.io())
            .observeOn(MainThreadSchedulers.mainThread())
            .doOnNext {
                loadProfile()
            }
            .subscribe()
            .manageUntilPaused()
    }

    /**
     * Maps SDK errors to the UI. Server errors show a message, Unknown and Timeout only switch the
     * offline view, and any other type shows both a message and the server-offline view.
     */
    override fun onSDKAlwaysError(error: ItsMeError) {
        when (error.errorType) {
            ErrorType.Server -> {
                // The error code is joined straight onto the localized text with nothing between
                // them.
                showCustomMessage(
                    error.getCode() + "" + LocalizedStrings.string(R.string.dialog_clock_time_not_synced_description)
                )
            }
            is ErrorType.Unknown, ErrorType.Timeout -> {
                // The online flag tells apart a reachable network with a failing server from no
                // network at all.
                if (online) {
                    binding.offlineView.showOffline(LocalizedStrings.string(R.string.offline_view_server_offline))
                } else {
                    binding.offlineView.showOffline(LocalizedStrings.string(R.string.offline_view_no_network))
                }
            }
            else -> {
                showCustomMessage(
                    LocalizedStrings.string(
                        R.string.offline_view_network_unavailable
                    )
                )
                binding.offlineView.showOffline(LocalizedStrings.string(R.string.offline_view_server_offline))
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With a preset profile only the adapter is built here, and onResume fills the items.
        // Otherwise the profile is loaded first and the adapter is built in the success callback.
        if (this::userProfileResponse.isInitialized) {
            setupAdapter()
        } else {
            loadProfile {
                setupAdapter()
                // loadProfile already ran setupProfileItems before this callback, but the adapter
                // was still null then, so the rebuild is repeated to notify the adapter that was
                // just created.
                setupProfileItems()
            }
        }

        // In lite mode the fragment drives its own toolbar, with back navigation and an edit/done
        // pair of menu items.
        if (AppPrefs.isItsMeLite) {
            binding.toolbarContainer.root.visibility = View.VISIBLE
            val toolbar = binding.toolbarContainer.toolbar
            toolbar.inflateMenu(R.menu.profile_edit);
            val menu = toolbar.menu
            if (menu != null) {
                menu.findItem(R.id.action_profile_edit).title = LocalizedStrings.string(getString(R.string.profile_edit_item_edit))
                menu.findItem(R.id.action_profile_stop_edit).title = LocalizedStrings.string(getString(R.string.profile_edit_item_done))
            }
            toolbar.navigationIcon =
                ContextCompat.getDrawable(requireContext(), R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener { NavHostFragment.findNavController(this).navigateUp() }
            toolbar.setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.action_profile_edit -> {
                        // Only one of the two menu items is visible at a time, and the visible one
                        // reflects the current mode.
                        toolbar.menu.findItem(R.id.action_profile_edit)?.isVisible = false
                        toolbar.menu.findItem(R.id.action_profile_stop_edit)?.isVisible = true
                        (this as ProfileFragment)?.enterEditMode()
                        true
                    }
                    R.id.action_profile_stop_edit -> {
                        toolbar.menu.findItem(R.id.action_profile_edit)?.isVisible = true
                        toolbar.menu.findItem(R.id.action_profile_stop_edit)?.isVisible = false
                        this?.exitEditMode()
                        true
                    }
                    else -> super.onOptionsItemSelected(it)
                }
            }
            binding.toolbarContainer.toolbarTitle.text = LocalizedStrings.string(R.string.profile_edit_screen_title)
        }

        // The inner block starts each time the fragment reaches RESUMED and is cancelled when it
        // drops below that, so the collector runs only while the screen is resumed.
        viewLifecycleOwner.lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    connectivityLazy?.let { cm ->
                        val changes = cm.observeConnectivity() ?: return@let
                        changes.collect { online ->
                            val wasOnline = this@ProfileFragment.online
                            this@ProfileFragment.online = online
                            if (!online) {
                                binding.offlineView.showOffline(LocalizedStrings.string(R.string.offline_view_no_network))
                            } else {
                                binding.offlineView.hide()
                                if (!wasOnline) {
                                    loadProfile()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the adapter over profileItems. The listener's callbacks receive a position in that
     * list plus the row's field or channel type.
     */
    private fun setupAdapter() {
        adapter = ProfileEditAdapter(
            userProfileResponse,
            object : ProfileActionListener2 {
                override fun onProfileSelected(position: Int, profileType: ProfileField) {
                    when (profileType) {
                        ProfileField.NAME -> TODO()
                        // The row is cast to ProfileEditDefault, and its email is lower-cased with
                        // the default locale and trimmed before editEmail runs.
                        ProfileField.EMAIL -> {
                            (profileItems[position] as ProfileEditDefault).email?.email?.let {
                                editEmail(it.lowercase(Locale.getDefault()).trim(), position)
                            }
                        }
                        // Selecting a phone or question row removes that entry from the profile
                        // after authentication.
                        ProfileField.PHONE -> removePhone(position)
                        ProfileField.QUESTION -> removeSecurityQuestion(position)
                        else -> {return}
                    }
                }

                // Add rows open AccountActivity in the mode that matches the channel.
                override fun onTypeSelected(position: Int, type: VerificationChannel) {
                    when (type) {
                        VerificationChannel.EMAIL -> {
                            openAddEmail()
                        }
                        VerificationChannel.PHONE -> {
                            openPhoneSetup()
                        }
                        VerificationChannel.QUESTION -> {
                            openSecurityQuestionSetup()
                        }
                        else -> {return}
                    }
                }

                // A changed name is saved. A changed email row sends a verification for the email
                // stored in the row, not for the typed value. Phone and question rows open their
                // setup screens.
                override fun onProfileValueChanged(position: Int, profileType: ProfileField, value: String) {
                    when (profileType) {
                        ProfileField.NAME -> {
                            // The value is trimmed before saving, and saveFullName ignores a blank
                            // result.
                            saveFullName(value?.trim() ?: "")
                        }
                        ProfileField.EMAIL -> {
                            (profileItems[position] as ProfileEditDefault).email?.email?.let {
                                sendEmailVerification(it)
                            }
                        }
                        ProfileField.PHONE -> {
                            openPhoneSetup()
                        }
                        ProfileField.QUESTION -> {
                            openSecurityQuestionSetup()
                        }
                        else -> {return}
                    }
                }
            },
            profileItems
        ).also { binding.recyclerView.adapter = it }
    }

    /**
     * Rebuilds the whole list in a fixed order. For example, two emails, a phone and no question
     * give 11 items: name header, name, emails header, two emails, add email, phone header, phone,
     * question header, add question, footer.
     */
    private fun setupProfileItems() {
        // The adapter gets the new profile before the list is rebuilt, so rows bound after the
        // notify read the current data.
        adapter?.setUserProfile(userProfileResponse)
        profileItems.clear()
        profileItems.add(ProfileEditHeader(LocalizedStrings.string(getString(R.string.profile_edit_header_name))))
        profileItems.add(ProfileEditDefault(ProfileField.NAME))
        profileItems.add(ProfileEditHeader(LocalizedStrings.string(getString(R.string.profile_edit_header_emails))))
        for (email in userProfileResponse.emails) {
            profileItems.add(ProfileEditDefault(ProfileField.EMAIL, email))
        }
        profileItems.add(
            ProfileEditAddData(
                LocalizedStrings.string(getString(R.string.profile_edit_plus_add_additional_email)),
                VerificationChannel.EMAIL
            )
        )
        profileItems.add(ProfileEditHeader(LocalizedStrings.string(getString(R.string.profile_edit_header_phone))))
        // A phone row is shown when any phone text exists; otherwise an add-phone row takes its
        // slot.
        if (userProfileResponse.phoneNumber.length > 0) {
            profileItems.add(ProfileEditDefault(ProfileField.PHONE))
        } else {
            profileItems.add(
                ProfileEditAddData(
                    LocalizedStrings.string(getString(R.string.profile_edit_plus_add_phone_number)),
                    VerificationChannel.PHONE
                )
            )
        }
        profileItems.add(ProfileEditHeader(LocalizedStrings.string(getString(R.string.profile_edit_header_security_question))))
        if (userProfileResponse.question.length > 0)
            profileItems.add(ProfileEditDefault(ProfileField.QUESTION))
        else
            profileItems.add(
                ProfileEditAddData(
                    LocalizedStrings.string(getString(R.string.profile_edit_plus_add_security_question)),
                    VerificationChannel.QUESTION
                )
            )
        profileItems.add(ProfileEditFooter(""));
        // A full refresh is needed because the list was cleared and refilled, not edited at known
        // positions.
        adapter?.notifyDataSetChanged()

        // Hides the spinner that loadProfile showed; on a successful load this is the only place
        // it is hidden.
        showProgressBar(false)
    }

    /**
     * onLoaded runs only on success, after the list has been rebuilt. CallCounter is raised before
     * the call and lowered in the callback whether or not the load succeeded.
     */
    private fun loadProfile(onLoaded: (() -> Unit)? = null) {
        showProgressBar(true)
        CallCounter.increment()

        addDisposable(
            SdkFacade.getUserProfile()
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe { result ->
                    if (result.success) {
                        // Data served from cache leaves the offline view as it is; only fresh data
                        // hides it.
                        if (!result.fromCache) {
                            binding.offlineView.hide()
                        }
                        userProfileResponse = result.data
                        // Publishes the profile to ProfileStateHolder so it can be read outside
                        // this fragment.
                        ProfileStateHolder.userProfile = userProfileResponse
                        setupProfileItems()
                        onLoaded?.invoke()
                    } else {
                        // On failure the list keeps its previous content, and only the spinner is
                        // cleared.
                        showProgressBar(false)
                    }
                    CallCounter.decrement()
                }
        )
    }

    /**
     * The profile is wrapped in a Bundle under ARG_USER_PROFILE, and that Bundle is placed under
     * the same key as an extra, so the receiver has to unwrap it twice.
     */
    private fun openAddEmail() {
        val intent = Intent(activity, AccountActivity::class.java)
        intent.putExtra("ARG_ACCOUNT_MODE", ContactAddType.ADD_EMAIL)
        val userProfileBundle = Bundle()
        userProfileBundle.putParcelable("ARG_USER_PROFILE", userProfileResponse)
        intent.putExtra("ARG_USER_PROFILE", userProfileBundle)
        startActivity(intent)
    }

    private fun openPhoneSetup() {
        val intent = Intent(activity, AccountActivity::class.java)
        // An existing phone number opens the confirm flow; an empty or blank one opens the add
        // flow.
        if (userProfileResponse.phoneNumber.isNotBlank()) {
            intent.putExtra("ARG_ACCOUNT_MODE", ContactAddType.CONFIRM_PHONE)
        } else {
            intent.putExtra("ARG_ACCOUNT_MODE", ContactAddType.ADD_PHONE)
        }
        val userProfileBundle = Bundle()
        userProfileBundle.putParcelable("ARG_USER_PROFILE", userProfileResponse)
        intent.putExtra("ARG_USER_PROFILE", userProfileBundle)
        startActivity(intent)
    }

    private fun openSecurityQuestionSetup() {
        val intent = Intent(activity, AccountActivity::class.java)
        intent.putExtra("ARG_ACCOUNT_MODE", ContactAddType.ADD_SECURITY_QUESTION)
        val userProfileBundle = Bundle()
        userProfileBundle.putParcelable("ARG_USER_PROFILE", userProfileResponse)
        intent.putExtra("ARG_USER_PROFILE", userProfileBundle)
        startActivity(intent)
    }

    /**
     * The name is split at the first space: "Anna Maria Lopez" gives first name "Anna" and last
     * name "Maria Lopez", while "Cher" gives an empty last name.
     */
    private fun saveFullName(fullName: String) {
        if (fullName.isBlank()) return
        // split into first name and the rest as last name
        val fn = fullName.trim().split(" ".toRegex(), limit = 2).toTypedArray()
        val request = UserProfileRequest()
        request.firstName = fn[0]
        request.lastName = if (fn.size > 1) fn[1] else ""
        // The request is passed to authentication first, and the secured JWT it returns is sent
        // together with the same request. On success nothing is refreshed here; only a failure
        // message is shown.
        authenticateFromFragment(ItsMeError("-0016"), preRequestContent = request, onAuthenticated = { secureJwtRequest ->
            addDisposable(
                SdkFacade.updateUserProfile(
                    SecureResult(
                        request,
                        secureJwtRequest
                    )
                )
                    .subscribeOn(IoScheduler.io())
                    .observeOn(MainThreadSchedulers.mainThread())
                    .subscribe { result ->
                        if (!result.data.success)
                            showCustomMessage(result.data.message)
                    }
            )
        })
    }

    /**
     * On success the phone row is swapped for an add-phone row at the same position. This keeps
     * the list length, so positions of later rows stay valid. On failure the row is redrawn and
     * the server message is shown.
     */
    private fun removePhone(position: Int) {
        authenticateFromFragment(ItsMeError("-0020"), preRequestContent = ContentEmptyRequest(), onAuthenticated = { secureJwtRequest ->
            CallCounter.increment()
            addDisposable(
                SdkFacade.deletePhoneNumber(
                    SecureResult(
                        Unit,
                        secureJwtRequest
                    )
                )
                    .subscribeOn(IoScheduler.io())
                    .observeOn(MainThreadSchedulers.mainThread())
                    .subscribe { result ->
                        if (result.data.success) {
                            // Clearing the local copy makes a later openPhoneSetup choose the add
                            // flow instead of the confirm flow.
                            userProfileResponse.phoneNumber = ""
                            userProfileResponse.phoneConfirmed = false
                            profileItems.removeAt(position)
                            adapter?.notifyItemRemoved(position)
                            profileItems.add(
                                position, ProfileEditAddData(
                                    LocalizedStrings.string(getString(R.string.profile_edit_plus_add_phone_number)),
                                    VerificationChannel.PHONE
                                )
                            )
                            adapter?.notifyItemInserted(position)
                            // Keeps the shared holder in step with the local profile.
                            ProfileStateHolder.hasPhone = false
                        } else {
                            adapter?.notifyItemChanged(position)
                            showCustomMessage(result.data.message)
                        }
                        CallCounter.decrement()
                    }
            )
        })
    }

    /**
     * Works the same way as removePhone: after authentication, a success replaces the question row
     * in place with an add-question row, and a failure redraws it and shows the message.
     */
    private fun removeSecurityQuestion(position: Int) {

        authenticateFromFragment(ItsMeError("-0021"), preRequestContent = ContentEmptyRequest(), onAuthenticated = { secureJwtRequest ->
            CallCounter.increment()
            addDisposable(
                SdkFacade.deleteSecurityQuestion(
                    SecureResult(
                        Unit,
                        secureJwtRequest
                    )
                )
                    .subscribeOn(IoScheduler.io())
                    .observeOn(MainThreadSchedulers.mainThread())
                    .subscribe { result ->
                        if (result.data.success) {
                            profileItems.removeAt(position)
                            adapter?.notifyItemRemoved(position)
                            // Clearing the local question means the next setupProfileItems also
                            // shows the add row.
                            userProfileResponse.question = ""
                            profileItems.add(
                                position,
                                ProfileEditAddData(
                                    LocalizedStrings.string(getString(R.string.profile_edit_plus_add_security_question)),
                                    VerificationChannel.QUESTION
                                )
                            )
                            adapter?.notifyItemInserted(position)
                            ProfileStateHolder.hasQuestion = false
                        } else {
                            adapter?.notifyItemChanged(position)
                            showCustomMessage(result.data.message)
                        }
                        CallCounter.decrement()
                    }
            )
        })
    }

    /**
     * The normalized email goes into the authentication request and is sent with the returned JWT.
     */
    private fun editEmail(email: String, position: Int) {
        val request = UserProfileRequest()
        request.email = email
        authenticateFromFragment(ItsMeError("-0019"), preRequestContent = request, onAuthenticated = { jwtRequest ->
            addDisposable(
                SdkFacade.sendSecureJwtByEmailAlt(jwtRequest, email)
                    .subscribeOn(IoScheduler.io())
                    .observeOn(MainThreadSchedulers.mainThread())
                    .subscribe { result ->
                        if (result.data.success) { // item delete
                            // Unlike phone and question, the email row is removed with no
                            // replacement, so every later row moves up by one position.
                            profileItems.removeAt(position)
                            adapter?.notifyItemRemoved(position)
                        } else {
                            adapter?.notifyItemChanged(position)
                            showCustomMessage(result.data.message)
                        }
                    }
            )
        })
    }

    /**
     * No authentication step and no CallCounter here. The server message is shown whatever the
     * outcome.
     */
    private fun sendEmailVerification(email: String) {
        addDisposable(
            SdkFacade.updateEmail(email)
                .observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io())
                .subscribe { result: DataResult<BaseResponse> ->
                    showCustomMessage(result.data.message)
                }
        )
    }

    /**
     * Sets the title on the activity's view, switches the adapter mode, and notifies every row
     * with MODE_EDIT as the payload so rows can rebind for the new mode.
     */
    fun enterEditMode() {
        (activity?.findViewById<ItsMeTextView>(R.id.toolbarTitle) as? TextView)?.text =
            LocalizedStrings.string(getString(R.string.profile_edit_screen_title_edit))
        adapter?.setMode(ProfileFragment.MODE_EDIT)
        adapter?.notifyItemRangeChanged(0, profileItems.size, ProfileFragment.MODE_EDIT)
    }
    fun exitEditMode() {
        (activity?.findViewById<ItsMeTextView>(R.id.toolbarTitle) as? TextView)?.text =
            LocalizedStrings.string(getString(R.string.profile_edit_screen_title))

        adapter?.setMode(ProfileFragment.MODE_NORMAL)
        adapter?.notifyItemRangeChanged(0, profileItems.size, ProfileFragment.MODE_NORMAL)

        // Leaving edit mode reloads the profile from the SDK, so changes made during editing show
        // up.
        loadProfile()
    }

    companion object {
        private val CLASS_NAME = ProfileFragment::class.java.name
        /**
         * Presets the profile so onViewCreated skips the first fetch. The value is only held in
         * the field, so an instance the system recreates starts without it and loads it instead.
         */
        fun create2(profileResponse: UserProfileResponse): ProfileFragment {
            val fragment = ProfileFragment()
            fragment.userProfileResponse = profileResponse
            return fragment
        }
        /**
         * These strings are passed both to the adapter's setMode and as the payload of the
         * range-change notification.
         */
        const val MODE_EDIT = "EDIT_MODE"
        const val MODE_NORMAL = "NORMAL_MODE"
    }
}
