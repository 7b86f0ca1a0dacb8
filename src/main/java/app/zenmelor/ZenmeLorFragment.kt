/*
 * Shows a location-trust settings screen for one account, with an opt-in switch, permission and
 * location-settings checks, a web map page and an anonymization switch. onActivityCreated reads
 * the account argument, wires every control and starts loading the map HTML, so nothing that reads
 * account may run before it. The authorize button leads to requestLocationPermissions, then
 * requestLocationSettings, which either refreshes the warning and calls observeTrustState or shows
 * a resolution dialog whose result comes back through onActivityResult. The warning row reads the
 * stored opt-in and SessionState.isLocationReady, and is refreshed on resume, on each
 * locationSwitchSubject emission and after every toggle or settings result.
 */
package app.zenmelor

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import androidx.core.view.isVisible
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.soldenix.common.DialogFactory
import com.soldenix.common.SessionState
import app.ui.binding.PermissionsBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import com.soldenix.solrato.ui.miranasecrets.SolratoSecretsActivity
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.api.client.util.Base64
import app.account.SdkFacade
import app.account.pairing.DebugModeCheck
import app.behavior.BehaviorManager
import app.permission.MultiPermissionCallback
import app.permission.PermissionRequestImpl
import app.ui.listeners.DialogClickListener
import app.logging.Logger
import prefs.AppPrefs
import prefs2.PrivacySettings
import app.utils.Analytics
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import secureauth.android.token.R
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * Inflates the location-trust layout, and binds it lazily as PermissionsBinding through the
 * viewBinding delegate.
 */
class ZenmeLorFragment : BaseFragment(R.layout.fragment_solrato_location_trust) {
    /**
     * Assigned only in onActivityCreated from the "ARG_MENU_ITEM_ACCOUNT" argument;
     * onZenmeLorToggled, updateWarningVisibility and the map request all read it, so any of them
     * running without that argument throws UninitializedPropertyAccessException.
     */
    private lateinit var account: ItsMeAccount
    private val binding: PermissionsBinding by viewBinding(PermissionsBinding::bind)

    companion object {
        private val TAG = ZenmeLorFragment::class.java.name

        // Returns an instance with no arguments, so the caller must still attach the
        // "ARG_MENU_ITEM_ACCOUNT" parcelable before the fragment is shown.
        fun newInstance(): ZenmeLorFragment {
            return ZenmeLorFragment()
        }
    }

    /**
     * Asks the settings client whether high-accuracy location can be served; returns silently when
     * the fragment is not attached, because requireContext and requireActivity below would throw.
     */
    private fun requestLocationSettings() {
        if (activity == null) {
            return
        }
        val builder = LocationSettingsRequest.Builder().addLocationRequest(
            LocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
        ).setAlwaysShow(true)
        val client = LocationServices.getSettingsClient(requireContext())

        // Passing the activity scopes both listeners to its lifecycle, so a result that arrives
        // after it stops is dropped.
        client.checkLocationSettings(builder.build())
            .addOnSuccessListener(requireActivity()) {
                // Location Settings are satisfied
                updateWarningVisibility()
                // Once settings are satisfied, the current tracking state decides whether
                // permissions are requested again or the location state is only refreshed.
                observeTrustState()
            }.addOnFailureListener(requireActivity()) { e ->
                if (e is ResolvableApiException) {
                    // Non-resolvable failures fall through and nothing is shown; a failure to
                    // launch the resolution is swallowed by the catch below.
                    try {
                        // Show the resolution dialog; the result arrives in onActivityResult().
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            val resolvable: ResolvableApiException =
                                e
                            // Launching from the fragment, not the activity, routes the outcome to
                            // this fragment's onActivityResult under request code 4096.
                            this.startIntentSenderForResult(
                                resolvable.resolution.intentSender,
                                4096,
                                null,
                                0,
                                0,
                                0,
                                null
                            )
                        } else {
                            // Below Android N the resolution is not launched; a dialog sends the
                            // user to the system location settings instead.
                            showLocationEnableDialog()
                        }
                    } catch (sendEx: Exception) {
                        // Ignore the error.
                    }
                }
            }
    }


    /**
     * The lint suppression covers ACCESS_BACKGROUND_LOCATION, a constant newer than some supported
     * API levels.
     */
    @SuppressLint("InlinedApi")
    private fun requestLocationPermissions() {
        // Requests coarse, fine and background location together; every outcome ends in either a
        // settings check or a snackbar.
        PermissionRequestImpl(requireActivity())
            .withPermissions(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
                )
            )
            .withMultiCallback(object : MultiPermissionCallback {
                // Continues the chain into the settings check only after all requested permissions
                // are granted.
                override fun onGranted(grantedPermissions: Array<String?>?) {
                    // Permissions granted, check the location settings.
                    requestLocationSettings()
                }

                // Chooses between the two snackbar actions: an open-app-settings action when a
                // permission is listed as disabled, otherwise the explanatory background dialog.
                override fun onDenied(
                    needPermissions: Array<String?>?,
                    disabledPermissions: Array<String?>?
                ) {
                    if (!disabledPermissions.isNullOrEmpty()) {

                        // Background location was not a separate runtime permission before Android
                        // Q, so a lone disabled background entry there is not sent to app
                        // settings; for example disabled = [ACCESS_BACKGROUND_LOCATION] on API 28
                        // gives showPermissionSnackbar(false), while on API 30 it gives true.
                        if (disabledPermissions.size == 1 &&
                            disabledPermissions.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION) &&
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        ) {
                            showPermissionSnackbar(false)
                        } else {
                            showPermissionSnackbar(true)
                        }
                    } else {
                        showPermissionSnackbar(false)
                    }
                }

            }).request()
    }

    /**
     * Called when the location trust switch changes state
     */
    private fun onZenmeLorToggled(booleanState: Boolean) {
        // Analytics tracking
        val bundle = Bundle()
        // The event records the new switch state as the text "true" or "false" under DESCRIPTION.
        bundle.putString("SETTINGS_TYPE", "OPT_IN_SOLRATO")
        bundle.putString("DESCRIPTION", booleanState.toString())
        Analytics.logEvent("SETTINGS", bundle)

        // Must be saved before the updates below, since updateWarningVisibility reads the stored
        // value back through isSolratoOptIn rather than using booleanState.
        AppPrefs.setSolratoOptIn(booleanState, account.pairingUId)
        updateWarningVisibility()
        updateDataAnonymizedVisibility(booleanState)
        updateTrustedMapVisibility(booleanState)

        // Turning the switch on asks for permissions. Turning it off checks tracking on an io
        // thread through ZenmeLorSubscriber.
        if (booleanState) {
            // If the fragment is detached, the opt-in is still saved but no permission request is
            // made.
            activity?.let { BehaviorManager.requestLocationPermissions(it) }
        } else {
            // The single emitted item only triggers ZenmeLorSubscriber on an io thread; its value
            // is ignored there.
            Observable.just("")
                .subscribeOn(Schedulers.io())
                .subscribe(ZenmeLorSubscriber)
        }
    }

    /**
     * Shows the warning and the permission row only when opted in and location is not ready; opted
     * out hides both whatever the location state is.
     */
    private fun updateWarningVisibility() {
        val optedIn = AppPrefs.isSolratoOptIn(account)
        if (optedIn) {
            binding.warningImage.isVisible = !SessionState.isLocationReady()
            binding.locationPermissionLayout.isVisible = !SessionState.isLocationReady()
        } else {
            binding.warningImage.isVisible = false
            binding.locationPermissionLayout.isVisible = false
        }
    }

    /**
     * Switches the anonymization section between VISIBLE and GONE, so a hidden section takes no
     * layout space.
     */
    private fun updateDataAnonymizedVisibility(visible: Boolean) {
        binding.dataAnonymizedLayout.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Same VISIBLE/GONE rule as the anonymization section, applied to the trust map section.
     */
    private fun updateTrustedMapVisibility(visible: Boolean) {
        binding.trustedMapLayout.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Explains background collection with fixed English text; ACCEPT opens this app's settings
     * page, where the user can grant the permission, and CANCEL closes the dialog without further
     * action.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.M)
    private fun showBackgroundLocationDialog() {
        DialogFactory.buildDialog(
            requireContext(),
            null,
            "This app collects location data to enable Location-Trust, your location is used to generate a location trust score even when the app is closed or not in use. This score improves your login experience. Location trust-score detect issues and take appropriate actions to step-up your authentication request accordingly. You can see the results of this collection on the Location-Trust map, a few minutes after turning it on.",

            "ACCEPT",
            "CANCEL",
            null,
            false,
            object : DialogClickListener {
                override fun clickCancel() {
                }

                override fun clickOk() {
                    PermissionRequestImpl.openAppSettings(requireActivity())
                }
            },
            null,
            null,
            null
        ).show()
    }

    /**
     * Uses localized strings; the enable button opens the system location settings only while the
     * fragment is attached.
     */
    private fun showLocationEnableDialog() {
        DialogFactory.buildDialog(
            requireContext(),
            LocalizedStrings.string(R.string.solrato_enable_location_title),
            LocalizedStrings.string(R.string.solrato_enable_location_description),

            LocalizedStrings.string(R.string.solrato_enable_location_btn_enable),
            LocalizedStrings.string(R.string.solrato_enable_location_btn_cancel),
            null,
            false,
            object : DialogClickListener {
                override fun clickCancel() {
                }

                override fun clickOk() {
                    activity?.let {
                        PermissionRequestImpl.openLocationSettings(it)
                    }
                }
            },
            null,
            null,
            null
        ).show()
    }

    /**
     * Does nothing when the fragment has no view; otherwise both branches share the same message
     * and differ only in the button text and action.
     */
    @SuppressLint("InlinedApi")
    @TargetApi(Build.VERSION_CODES.M)
    private fun showPermissionSnackbar(permissionDisabled: Boolean) {
        view?.let {
            val message = LocalizedStrings.string(getString(R.string.solrato_snackbar_permission_enable_location))

            if (permissionDisabled) {
                val btnText = LocalizedStrings.string(
                    getString(R.string.solrato_snackbar_permission_open_settings)
                )
                // Disabled permissions can no longer be requested from the app, so the action goes
                // straight to the app settings page.
                showCustomMessage(message, btnText) {
                    PermissionRequestImpl.openAppSettings(requireActivity())
                }
            } else {
                val btnText = LocalizedStrings.string(getString(R.string.solrato_snackbar_permission_btn_enable))
                // For permissions that can still be granted, the action shows the background
                // explanation dialog first.
                showCustomMessage(message, btnText) {
                    showBackgroundLocationDialog()
                }
            }
        }
    }

    /**
     * Reachable only through the long press on the opt-in switch while debug mode is enabled.
     */
    private fun openSolratoSecrets() {
        startActivity(
            Intent(activity, SolratoSecretsActivity::class.java)
        )
    }

    /**
     * The result arrives asynchronously; if the fragment has been detached by then, neither branch
     * runs.
     */
    private fun observeTrustState() {
        BehaviorManager.checkTrackingEnabledAsync { isTrackingEnabled: Boolean ->
            activity?.let {
                if (isTrackingEnabled) {
                    BehaviorManager.requestLocationPermissions(it)
                } else {
                    BehaviorManager.refreshLocationState()
                }
            }
        }
    }


    /**
     * Writes each label through LocalizedStrings; it needs the view binding, so it can run only
     * once the view exists.
     */
    private fun setUIStrings() {
        // Setup view strings.
        binding.solratoSwitch.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_location_trust_switch
                )
            )
        binding.trustLocationFooter.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_footer_when_disabled_location_trust_explanation
                )
            )
        // Data management
        binding.dataHeader.binding.tvHeader.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_header_data
                )
            )

        // Anonymization
        binding.anonymizationTitle.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_subtitle_anonymize_your_data
                )
            )
        binding.sendDataDescription.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_send_data_anonymized_description
                )
            )

        binding.anonymizedSwitch.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_anonymize_switch
                )
            )

        // Trust map
        binding.trustMapHeader.binding.tvHeader.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_header_trust_map
                )
            )

        binding.juridicText.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_loa_map_juridic_text
                )
            )

        // Permissions
        binding.permissionsHeader.binding.tvHeader.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_header_permissions
                )
            )

        // Location
        binding.locationTitle.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_subtitle_location
                )
            )

        binding.locationDisabledText.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_location_trust_location_disabled
                )
            )

        binding.authorizeButton.text =
            LocalizedStrings.string(
                getString(
                    R.string.solrato_btn_authorize
                )
            )
    }


    /**
     * On ACTION_DOWN the scroll view gets a listener that consumes every touch, letting the map
     * handle the drag; any later action, moves included, swaps in one returning false so the
     * scroll view handles touches normally again.
     */
    private fun handleLoaTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Disable scrollview
            binding.scrollView.setOnTouchListener { view, e -> true }
        } else {
            // Enable scrollview
            binding.scrollView.setOnTouchListener { view, e -> false }
        }
        // Returning false leaves every event to the WebView's own handling.
        return false
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Labels are set before any listener is wired, so no handler sees an unlabelled view.
        setUIStrings()

        binding.authorizeButton.setOnClickListener {
            requestLocationPermissions()
        }

        // Without this argument, account stays uninitialised and the isSolratoOptIn calls just
        // below throw.
        arguments?.let {
            // ItsMeAccount passed as arguments
            val selectedAccount: ItsMeAccount? = it.getParcelable(
                "ARG_MENU_ITEM_ACCOUNT"
            )
            // A missing or null parcelable leaves account unassigned.
            selectedAccount?.let { a ->
                account = a
            }
        }

        // Adjust UI following isOptIn
        binding.solratoSwitch.isChecked = AppPrefs.isSolratoOptIn(account)
        // The same stored opt-in drives the switch and both sections, so they start out
        // consistent.
        updateDataAnonymizedVisibility(AppPrefs.isSolratoOptIn(account))
        updateTrustedMapVisibility(AppPrefs.isSolratoOptIn(account))
        // The listener is attached after isChecked is set, so restoring the stored state does not
        // run onZenmeLorToggled or log an analytics event.
        binding.solratoSwitch.setOnCheckedChangeListener { _, b ->
            onZenmeLorToggled(b)
        }
        binding.solratoSwitch.visibility = View.VISIBLE
        // Returns true in every case, consuming the long press even when debug mode is off.
        binding.solratoSwitch.setOnLongClickListener {
            if (DebugModeCheck.isDebugEnabled()) {
                openSolratoSecrets()
            }
            true
        }

        // WebView configuration
        binding.loaWebView.visibility = View.GONE
        // The map page is loaded as HTML that expects scripts to run and may open windows.
        binding.loaWebView.settings.javaScriptEnabled = true
        binding.loaWebView.settings.javaScriptCanOpenWindowsAutomatically = true
        binding.loaWebView.webChromeClient = WebChromeClient()

        // Loading indicator
        binding.loadingProgress.visibility = View.VISIBLE


        // Get LOA page
        SdkFacade.getBiobehavioralLoa(account)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ biobehavioralLoaDataResult ->
                binding.loadingProgress?.visibility = View.GONE
                // A result without success leaves the WebView hidden with the spinner already
                // gone.
                if (biobehavioralLoaDataResult.success) {
                    // The page arrives as base64 HTML, decoded here as UTF-8 text.
                    val decodedBytes: ByteArray =
                        Base64.decodeBase64(biobehavioralLoaDataResult.data.base64_encoded_html)
                    var html: String =
                        String(decodedBytes, Charset.forName("UTF-8"))
                    // The two exact-text replacements rewrite the page's base tag and its API
                    // address to absolute https values; if the served markup differs even
                    // slightly, no replacement happens.
                    html = html.replace(
                        "<base href=\"/\">",
                        "<base href=\"https://webmap.example/\">"
                    )
                    html = html.replace(
                        "var AIML_API = 'http://webmap.example/api/v1/';",
                        "var AIML_API = 'https://webmap.example/api/v1/';"
                    )
                    // The base and history URLs are empty, so relative links rely on the base tag
                    // written into the HTML above.
                    binding.loaWebView.loadDataWithBaseURL(
                        "",
                        html,
                        "text/html",
                        "UTF-8",
                        ""
                    )

                    // Disable scrolling when interacting with map
                    binding.loaWebView.setOnTouchListener { view, event ->
                        handleLoaTouch(event)
                    }
                    // The map becomes visible only after the content is loaded and the touch
                    // handler installed.
                    binding.loaWebView.visibility = View.VISIBLE
                }
            }, { throwable ->
                Logger.error(throwable)
                // On error the spinner is hidden and the map stays GONE.
                binding.loadingProgress.visibility = View.GONE
            })
            .also { it.manageUntilStopped() }


        // Anonymization management
        binding.anonymizedSwitch.isChecked = AppPrefs.isSolratoAnonymised
        // Wired after the initial check state is set, so applyAnonymization runs only on user
        // changes.
        binding.anonymizedSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            PrivacySettings.applyAnonymization(isChecked)
        }

    }

    /**
     * Refreshes the warning at once, because location may have changed while the screen was
     * paused.
     */
    override fun onResume() {
        super.onResume()
        updateWarningVisibility()

        // The subscription to locationSwitchSubject starts 1000 ms after onResume; every later
        // emission refreshes the warning row.
        addDisposable(
            SessionState.locationSwitchSubject
                .delaySubscription(1000, TimeUnit.MILLISECONDS)
                .subscribe {
                    updateWarningVisibility()
                }
        )
    }


    /**
     * Only request code 5 is handled, and only the first grant result is checked.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            5 -> {
                // A grant continues into the settings check; a denial or an empty result array
                // starts the permission request again.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocationSettings()
                } else {
                    requestLocationPermissions()
                }
            }
            else -> {
                // Other codes go to the base class and are logged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                Logger.log("onRequestPermissionsResult called with unknown requestCode: $requestCode")
            }
        }
    }

    /**
     * Receives the outcome of the resolution launched with request code 4096.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            4096 -> {
                // Activity.RESULT_OK: the user agreed to change the location settings;
                // Activity.RESULT_CANCELED: the user declined.
                when (resultCode) {
                    // Either answer re-reads the location state into the warning row; other result
                    // codes are ignored.
                    Activity.RESULT_OK ->
                        updateWarningVisibility()
                    Activity.RESULT_CANCELED -> updateWarningVisibility()
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

}
