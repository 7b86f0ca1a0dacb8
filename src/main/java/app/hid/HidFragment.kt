/*
 * Shows the user's mobile keys in a swipeable pager and lets them open the closest door over
 * Bluetooth. onResume subscribes this fragment to MobileKeysManager events and calls
 * applicationStartup, and onPause undoes every subscription, so callbacks arrive only while the
 * fragment is resumed. Startup and endpoint callbacks choose between setupUI and the registration
 * dialog. A tap on the open button runs a chain from permission check to Bluetooth check to
 * setupOpeningTriggers, which registers an OpeningTriggerCallback on the manager's scan
 * configuration. When a reader connection closes, its opening status decides between a success
 * message and a failure message.
 */
package app.hid

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import app.keys.callback.ActivityResultListener
import app.keys.callback.CancelListener
import app.keys.callback.MessageListener
import app.keys.callback.ReaderActivityListener
import app.keys.callback.ResultListener
import app.permission.MultiPermissionCallback
import app.permission.PermissionRequestImpl
import app.totp.convert.FragmentId
import app.ui.listeners.DialogClickListener
import app.utils.BleSupportHelper2
import com.soldenix.common.DialogFactory
import app.ui.binding.DoorKeysBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.EmptyActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import com.assaabloy.mobilekeys.api.MobileKey
import com.assaabloy.mobilekeys.api.MobileKeysException
import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningStatus
import com.assaabloy.mobilekeys.api.ble.OpeningTrigger
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration
import com.google.android.material.appbar.MaterialToolbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import hid.sdk.MobileKeysManager
import app.logging.Logger
import secureauth.android.token.R
import trigger.OpeningTriggerCallback
import java.util.Locale

/**
 * Implements the listener interfaces that MobileKeysManager calls back on; each subscribe call in
 * onResume has a matching unsubscribe in onPause.
 */
class HidFragment : BaseFragment(R.layout.door_keys), ResultListener, CancelListener,
    ReaderActivityListener, ActivityResultListener, MessageListener {
    private val binding: DoorKeysBinding by viewBinding(DoorKeysBinding::bind)

    /**
     * A successful startup leads straight into an endpoint update; refreshEndpoint turns the
     * spinner on, and setupPager, onError or an empty key list in setupUI turns it off again.
     */
    override fun onSuccess() {
        refreshEndpoint()
    }

    /**
     * A failed startup is treated like a device that is not registered, so the user is offered
     * registration.
     */
    override fun onFailure(exception: MobileKeysException) {
        Logger.log("HID - startup failed")
        showRegisterDialog()
    }

    /**
     * The spinner is stopped here because no pager build follows on this path unless setupUI finds
     * keys.
     */
    override fun onError(exception: MobileKeysException) {
        Logger.log("HID - updating endpoint failed")
        binding.swipeRefreshLayout.isRefreshing = false

        // If the endpoint was set up earlier, the keys already stored are still shown; otherwise
        // registration is offered again.
        if (MobileKeysManager.INSTANCE.isEndpointSetupCompleted) {
            setupUI()
        } else {
            showRegisterDialog()
        }
    }


    /**
     * Audit messages are only logged; the subscription comes from subscribeHIDAuditEvents in
     * onResume.
     */
    override fun onMessage(message: String) {
        Logger.log("onHIDAuditSuccess: $message")
    }

    /**
     * Uses the same branching as onError but leaves the refresh spinner alone.
     */
    override fun onCancel() {
        if (MobileKeysManager.INSTANCE.isEndpointSetupCompleted) {
            Logger.info("HID registered")
            setupUI()
        } else {
            showRegisterDialog()
        }
    }


    /**
     * Replaced on every setupPager call; the pager itself holds the live reference.
     */
    private var pagerAdapter: HidPagerAdapter? = null
    /**
     * Dismissed in onPause when set.
     */
    private var dialog: AlertDialog? = null
    /**
     * The configuration that openingTriggers were added to, kept so the same triggers can be
     * removed from it even after the manager hands out a new configuration.
     */
    private var scanConfiguration: ScanConfiguration? = null
    /**
     * The trigger the open button consults; it stays null until setupOpeningTriggers has run once.
     */
    private var openingTrigger: OpeningTriggerCallback? = null
    /**
     * Holds at most one trigger, because setupOpeningTriggers clears it before adding; it exists
     * so addAll and removeAll can work on the root trigger.
     */
    private val openingTriggers: MutableList<OpeningTrigger> = mutableListOf()

    /**
     * Blinks the door image: each pass lasts 200 ms, and with the default repeatCount of 5 there
     * are 6 passes in REVERSE mode (1→0, 0→1, … ending at 0→1), about 1.2 s in all. The ringtone
     * and vibration start at once, not after the blink, and the end callback fades the whole
     * indicator out.
     */
    fun animateHide(repeatCount: Int = 5) {
        val animation: Animation = AlphaAnimation(1f, 0f)
        animation.duration = 200
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = repeatCount
        animation.repeatMode = Animation.REVERSE
        animation.setAnimationListener(object : AnimationListener {
            override fun onAnimationStart(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                fadeIndicator(false)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })
        binding.imageDoorOpened.startAnimation(animation)
        BleSupportHelper2.playRingtone(activity)
        BleSupportHelper2.vibrate(activity)
    }

    /**
     * The view exists by this point, so binding can be used to wire strings and listeners.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUIStrings()
        binding.swipeRefreshLayout.setOnRefreshListener { refreshEndpoint() }
        // checkPermissions is asynchronous, so the trigger check below uses whatever trigger an
        // earlier setup left behind; on the first tap openingTrigger is null and only the
        // permission chain starts.
        binding.btnOpenDoor.setOnClickListener {
            checkPermissions()
            try {
                openingTrigger?.let {
                    if (it.isStarted) {
                        // The indicator fades in only when the trigger is started, enabled and its
                        // shouldOpen check passes.
                        if (it.isEnabled && it.shouldOpen()) {
                            fadeIndicator(show = true)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Request code 1 matches the enable-Bluetooth request in checkBluetooth.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                setupOpeningTriggers()
            } else {
                // A declined request shows a message whose button restarts the permission check,
                // so the user is asked again until Bluetooth is on.
                showCustomMessage(
                    LocalizedStrings.string(getString(R.string.hid_enable_ble)),
                    LocalizedStrings.string(getString(R.string.hid_btn_enable))
                ) { checkPermissions() }
            }
        }
    }

    /**
     * Without setHasOptionsMenu the framework never calls onCreateOptionsMenu or
     * onOptionsItemSelected for this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    /**
     * Titles come from LocalizedStrings; onResume later toggles which of the setup and audit items
     * are visible.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.hid, menu)

        menu.findItem(R.id.action_reload).title =
            LocalizedStrings.string(getString(R.string.hid_item_reload))

        menu.findItem(R.id.action_hid_setup).title =
            LocalizedStrings.string(getString(R.string.hid_item_access_setup))

        menu.findItem(R.id.action_audit_setup).title =
            LocalizedStrings.string(getString(R.string.hid_item_audit_setup))

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.door_keys, container, false)
        return rootView
    }

    /**
     * Each handled item returns true to consume the click; anything else goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_reload -> {
                refreshEndpoint()
                true
            }
            R.id.action_hid_setup -> {
                showRegisterDialog()
                true
            }
            R.id.action_audit_setup -> {
                openAuditScreen()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Mirrors onResume: scanning stops first, then every event subscription and reader connection
     * registration is removed.
     */
    override fun onPause() {
        super.onPause()
        val mobileKeysManager = MobileKeysManager.INSTANCE
        mobileKeysManager.stopScanning()
        mobileKeysManager.unsubscribeHIDStartupEvents(this)
        mobileKeysManager.unsubscribeHIDEndpointUpdateEvents(this)
        mobileKeysManager.unregisterReaderConnections()
        mobileKeysManager.unsubscribeHIDReaderActivityEvents(this)
        mobileKeysManager.unsubscribeHIDHceActivityEvents(this)
        mobileKeysManager.unsubscribeHIDAuditEvents(this)

        // Takes this fragment's triggers off the stored configuration. openingTriggers itself is
        // not cleared here; setupOpeningTriggers removes and clears it before adding a new one.
        scanConfiguration?.let { scanConfig ->
            scanConfig.rootOpeningTrigger?.let {
                it.removeAll(openingTriggers)
            }
        }

        // Dropping the adapter releases the child key fragments; setupUI builds a new one after
        // the next endpoint update.
        binding.viewPagerKeys.adapter = null
        dialog?.dismiss()
    }

    /**
     * The opening result drives the user message, and the reader is then logged as JSON.
     */
    override fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult?) {
        Logger.log("onReaderConnectionClosed: called")
        handleOpeningResult(openingResult)
        logReaderResult(reader)
    }

    override fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType?) {
        Logger.log("onReaderConnectionOpened: called")
        logOpeningType(openingType)
    }

    /**
     * Request code 0 matches the requestPermissions call in showBluetoothPermissionDialog. That
     * call asks for a single permission, so only grantResults[0] is checked.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 0) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkBluetooth()
            } else {
                // On denial the full check runs again, which leads back to the permission dialog
                // through onDenied.
                checkPermissions()
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * The button starts disabled; setupUI enables it when keys exist, and updatePagerState sets it
     * from the trigger callback.
     */
    override fun onResume() {
        super.onResume()
        binding.btnOpenDoor.isEnabled = false

        // Subscriptions come before applicationStartup so the startup result reaches this
        // fragment's onSuccess or onFailure.
        with(MobileKeysManager.INSTANCE) {
            subscribeHIDStartupEvents(this@HidFragment)
            registerReaderConnections(requireActivity())
            subscribeHIDEndpointUpdateEvents(this@HidFragment)
            subscribeHIDReaderActivityEvents(this@HidFragment)
            subscribeHIDHceActivityEvents(this@HidFragment)
            subscribeHIDAuditEvents(this@HidFragment)
            applicationStartup()

            // The toolbar belongs to the hosting activity; if its menu is not inflated yet, the
            // safe-call chains below simply do nothing.
            val toolbar =
                activity?.findViewById<MaterialToolbar>(R.id.toolbar)
            // With no completed setup, the screen shows the no-keys state with greyed lines, the
            // setup item is visible and the audit item is hidden. Once set up, the two items swap.
            if (!isEndpointSetupCompleted) {
                binding.layoutArrows.visibility = View.INVISIBLE
                binding.layoutNoKeys.visibility = View.VISIBLE
                binding.viewLine.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_primary_blue_disabled
                    )
                )
                binding.viewLine2.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_primary_blue_disabled
                    )
                )
                toolbar?.menu?.findItem(R.id.action_hid_setup)?.isVisible = true
                toolbar?.menu?.findItem(R.id.action_audit_setup)?.isVisible = false
            } else {
                binding.layoutArrows.visibility = View.VISIBLE
                toolbar?.menu?.findItem(R.id.action_hid_setup)?.isVisible = false
                toolbar?.menu?.findItem(R.id.action_audit_setup)?.isVisible = true
            }
        }
    }

    /**
     * Has three outcomes: unsupported hardware shows only a toast; Bluetooth turned off starts the
     * system enable request, which returns through onActivityResult with code 1; Bluetooth turned
     * on goes straight to setupOpeningTriggers.
     */
    private fun checkBluetooth() {
        if (!MobileKeysManager.INSTANCE.isBluetoodSupported(activity)) {
            Toast.makeText(
                context,
                LocalizedStrings.string(getString(R.string.hid_error_ble_not_supported_by_this_device)),
                Toast.LENGTH_SHORT
            ).show()
        } else if (!MobileKeysManager.INSTANCE.isBluetoothEnabled(activity)) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(intent, 1)
        } else {
            setupOpeningTriggers()
        }
    }

    /**
     * Runs only while the fragment is visible, so a callback that arrives after the fragment is
     * hidden does not raise a permission request.
     */
    private fun checkPermissions() {
        if (isVisible) {
            val permissions = arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )
            val fragmentActivity: FragmentActivity = requireActivity()
            PermissionRequestImpl(fragmentActivity)
                .withPermissions(permissions)
                .withMultiCallback(object : MultiPermissionCallback {
                    // Any denial shows the dialog with its re-request button rather than the
                    // settings button.
                    override fun onDenied(
                        needPermissions: Array<String?>?,
                        disabledPermissions: Array<String?>?,
                    ) {
                        showBluetoothPermissionDialog(disabled = false)
                    }

                    override fun onGranted(grantedPermissions: Array<String?>?) {
                        checkBluetooth()
                    }
                })
                .request()
        }
    }

    /**
     * With disabled true, the button opens the app settings; with false, it asks for
     * BLUETOOTH_ADMIN again with request code 0, which onRequestPermissionsResult handles.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun showBluetoothPermissionDialog(disabled: Boolean) {
        val permMessage =
            LocalizedStrings.string(getString(R.string.hid_permission_enable_bluetooth))

        if (disabled) {
            showCustomMessage(
                permMessage,
                LocalizedStrings.string(getString(R.string.hid_snackbar_permission_enable_bluetooth_btn_open_settings)),
            ) {
                PermissionRequestImpl.openAppSettings(requireActivity())
            }
        } else {
            showCustomMessage(
                permMessage,
                LocalizedStrings.string(getString(R.string.hid_snackbar_permission_enable_bluetooth_btn_enable)),
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.BLUETOOTH_ADMIN),
                    0
                )
            }
        }
    }

    /**
     * Old triggers are removed from the old configuration before it is replaced. Without this,
     * each tap that passes the checks would stack another callback on the root trigger: on the
     * second run the first callback is removed and one new one is added, so the root still holds
     * one.
     */
    private fun setupOpeningTriggers() {
        scanConfiguration?.rootOpeningTrigger?.removeAll(openingTriggers)
        openingTriggers.clear()
        scanConfiguration = MobileKeysManager.INSTANCE.scanConfiguration
        // Each enabled-state change from the trigger goes to updatePagerState.
        openingTrigger = OpeningTriggerCallback { enabled: Boolean -> updatePagerState(enabled) }
        openingTriggers.add(openingTrigger!!)
        scanConfiguration?.let { scanConfig ->
            scanConfig.rootOpeningTrigger?.let {
                it.addAll(openingTriggers)
            }
        }
        // The keys are reloaded after the trigger is in place, so the button state and the pager
        // are rebuilt together.
        refreshEndpoint()
    }

    /**
     * The button follows the pager: it is enabled only when an adapter is set and has at least one
     * page. After onPause clears the adapter, a callback disables it. Errors are sent to the
     * Crashlytics log.
     */
    private fun updatePagerState(enabled: Boolean) {
        try {
            val pagerReady =
                (binding.viewPagerKeys?.adapter != null
                        && (binding.viewPagerKeys?.adapter!!.count > 0))
            setOpenButtonEnabled(pagerReady)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance()
                .log("Error when starting $e")
        }
    }

    private fun logOpeningType(openingType: OpeningType?) {
        if (openingType != null) {
            Logger.log("opening type: " + openingType.name)
        }
    }

    /**
     * A null result or a null status produces no message.
     */
    private fun handleOpeningResult(openingResult: OpeningResult?) {
        if (openingResult != null) {
            handleOpeningStatus(openingResult.openingStatus)
        }
    }

    /**
     * Gson serializes the reader reflectively for the log line.
     */
    private fun logReaderResult(reader: Reader?) {
        Logger.log("parseReaderResult: called")
        if (reader != null) {
            Logger.log("Reader: " + Gson().toJson(reader))
        }
    }

    /**
     * A new dialog is built on every call. Continue opens the registration screen; cancel only
     * closes the dialog.
     */
    private fun showRegisterDialog() {
        val builder = DialogFactory.buildDialog(
            requireContext(),
            LocalizedStrings.string(R.string.hid_register_dialog_title),
            LocalizedStrings.string(R.string.hid_register_dialog_message),
            LocalizedStrings.string(R.string.hid_register_dialog_btn_continue),
            LocalizedStrings.string(R.string.hid_register_dialog_btn_cancel),
            listener = object : DialogClickListener {
                override fun clickOk() {
                    openRegisterScreen()
                }

                override fun clickCancel() {
                }
            })

        builder.show()
    }

    /**
     * The isAdded guard matters because manager callbacks can arrive after the fragment is
     * detached, when requireContext would throw. The key list is copied once and then branched on
     * being empty.
     */
    private fun setupUI() {
        if (isAdded) {
            val keys = MobileKeysManager.INSTANCE.listMobileKeys
            val list = keys.toList()

            // An empty list stops scanning, disables the open button and shows the no-keys state
            // with disabled line colours.
            if (list.isEmpty()) {
                binding.swipeRefreshLayout.isRefreshing = false
                MobileKeysManager.INSTANCE.stopScanning()
                binding.layoutNoKeys.visibility = View.VISIBLE
                binding.viewLine.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_primary_blue_disabled
                    )
                )
                binding.viewLine2.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_primary_blue_disabled
                    )
                )
                binding.btnOpenDoor.isEnabled = false
                Logger.info("Mobile Keys list is empty. Stop Scanning HID devices")
            } else {
                binding.layoutNoKeys.visibility = View.INVISIBLE
                binding.viewLine.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_blue
                    )
                )
                binding.viewLine2.setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.color_blue
                    )
                )
                binding.btnOpenDoor.isEnabled = true

                MobileKeysManager.INSTANCE.startScanning()
                setupPager(list)
            }
        }
    }

    /**
     * Pull-to-refresh is turned off once the pager is shown; the reload menu item still calls
     * refreshEndpoint.
     */
    private fun setupPager(keys: List<MobileKey>) {
        binding.swipeRefreshLayout.isEnabled = false
        pagerAdapter = HidPagerAdapter(childFragmentManager, keys)
        binding.viewPagerKeys.adapter = pagerAdapter
        // The old transformer is cleared before the padding changes and set again once itemOffset
        // has been computed.
        binding.viewPagerKeys.setPageTransformer(false, null)

        // Example at density 2.0: pageMargin is 32 px and offsetDp is 64 + 32 = 96 px, so
        // neighbouring pages peek in from the padded sides.
        val density = resources.displayMetrics.density
        val pageMargin = (16 * density).toInt()
        val offsetDp = (32 * density).toInt() + pageMargin

        binding.viewPagerKeys.pageMargin = pageMargin
        binding.viewPagerKeys.setPadding(offsetDp, 0, offsetDp, pageMargin)
        binding.viewPagerKeys.invalidate()

        val displaySize = Point()
        with(requireActivity().windowManager.defaultDisplay) { this.getSize(displaySize) }

        // itemOffset is the side padding as a fraction of the space left between both paddings;
        // for a 1080 px wide display it is 96 / (1080 − 192) ≈ 0.108.
        val itemOffset = offsetDp.toFloat() / (displaySize.x - offsetDp * 2)
        val pageTransformer = ScaleTransformer(4, 4, 0.8f, itemOffset)
        binding.viewPagerKeys.setPageTransformer(false, pageTransformer)
        binding.swipeRefreshLayout.isRefreshing = false
    }

    private fun setOpenButtonEnabled(enabled: Boolean) {
        binding.btnOpenDoor.isEnabled = enabled
    }

    /**
     * Shows the spinner and asks the manager for an endpoint update; the outcome returns through
     * the listener callbacks.
     */
    private fun refreshEndpoint() {
        binding.swipeRefreshLayout.isRefreshing = true
        MobileKeysManager.INSTANCE.endpointUpdate()
    }

    /**
     * Only SUCCESS counts as an opened door; every other status shows the failure message.
     */
    private fun handleOpeningStatus(openingStatus: OpeningStatus?) {
        if (openingStatus != null) {
            Logger.log("OpeningStatus: " + openingStatus.name)
            when (openingStatus) {
                OpeningStatus.SUCCESS -> {
                    onDoorOpened()
                }
                else -> {
                    showFailure(openingStatus)
                }
            }
        }
    }

    /**
     * The status name is lowercased in the default locale and appended after a colon, so a status
     * named ABC_DEF shows as ": abc_def".
     */
    private fun showFailure(status: OpeningStatus) {
        Logger.log("failedOpening: Failed Door Opened")
        showCustomMessage(
            LocalizedStrings.string(getString(R.string.hid_failed_door_opening)) + ": " + status.name.lowercase(
                Locale.getDefault()
            )
        )
    }

    /**
     * Called from onActivityCreated, so labels are set before the first resume.
     */
    private fun setUIStrings() {
        binding.apply {
            tvTitle.text = LocalizedStrings.string(getString(R.string.hid_your_hid_cards))
            tvNoKeys.text = LocalizedStrings.string(getString(R.string.hid_no_keys_available))
            btnOpenDoor.text = LocalizedStrings.string(getString(R.string.hid_open_closest_door))
        }
    }

    /**
     * For show true the alpha runs 0→1, for false 1→0, over 500 ms. Because repeatCount is 0, it
     * plays once and REVERSE has no effect. The full sequence is fade-in, then the end callback
     * calls animateHide, then animateHide's end calls fadeIndicator(false), and that end hides
     * both views.
     */
    private fun fadeIndicator(show: Boolean) {
        val startingValue: Float = if (show) 0f else 1f
        val endValue: Float = if (show) 1f else 0f
        val animation: Animation = AlphaAnimation(startingValue, endValue)
        animation.duration = 500
        animation.interpolator = LinearInterpolator()
        animation.repeatCount = 0
        animation.repeatMode = Animation.REVERSE
        animation.setAnimationListener(FadeAnimationListener(show, this))
        binding.layoutDoorOpened.startAnimation(animation)
    }

    /**
     * After the success message, the opening is also reported through
     * MobileKeysManager.authenticate.
     */
    private fun onDoorOpened() {
        Logger.log("successOpening: Door Opened")

        showCustomMessage(
            LocalizedStrings.string(getString(R.string.hid_door_opened))
        )

        MobileKeysManager.INSTANCE.authenticate(
            "Access",
            LocalizedStrings.string(getString(R.string.hid_hid_door_opened))
        )
    }

    /**
     * The registration fragment is hosted in EmptyActivity and chosen by the extras. Returning to
     * this screen runs onResume again, and with it applicationStartup.
     */
    private fun openRegisterScreen() {
        val intent = Intent(activity, EmptyActivity::class.java)
        intent.putExtra("param_fragment", FragmentId.FRAG_HID_REGISTER)
        intent.putExtra("show_back_button", true)
        intent.putExtra("param_toolbar", true)
        startActivity(intent)
    }

    /**
     * Same launch pattern as openRegisterScreen, but for the audit fragment.
     */
    private fun openAuditScreen() {
        val intent = Intent(activity, EmptyActivity::class.java)
        intent.putExtra("param_fragment", FragmentId.FRAG_HID_AUDIT)
        intent.putExtra("show_back_button", true)
        intent.putExtra("param_toolbar", true)
        startActivity(intent)
    }

    /**
     * Holds the fragment so it can reach binding and animateHide. The layout is made visible at
     * the start of both fades, so even a fade-out is drawn before it is hidden.
     */
    private class FadeAnimationListener internal constructor(
        private val show: Boolean,
        private val fragment: HidFragment
    ) :
        AnimationListener {
        override fun onAnimationStart(animation: Animation) {
            fragment.binding.layoutDoorOpened.visibility = View.VISIBLE
        }

        /**
         * A finished fade-in reveals the image and starts the blink; a finished fade-out sets both
         * the image and the layout to GONE.
         */
        override fun onAnimationEnd(animation: Animation) {
            if (show) {
                fragment.binding.imageDoorOpened.visibility = View.VISIBLE
                fragment.animateHide()
            } else {
                fragment.binding.imageDoorOpened.visibility = View.GONE
                fragment.binding.layoutDoorOpened.visibility = View.GONE
            }
        }

        override fun onAnimationRepeat(animation: Animation) { /* No action */
        }
    }

    /**
     * One page per key. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen, and
     * the state adapter can destroy off-screen pages and recreate them from saved state.
     */
    class HidPagerAdapter(fm: FragmentManager, private val keys: List<MobileKey>) :
        FragmentStatePagerAdapter(
            fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {

        override fun getCount(): Int {
            return keys.size
        }

        /**
         * Because getCount equals keys.size, position is always below the size and the modulo
         * gives back the same index; for example, position 2 of 3 maps to key 2.
         */
        override fun getItem(position: Int): Fragment {
            val key = keys[position % keys.size]
            return HidKeyFragment.fromMobileKey(key)
        }
    }

    companion object {
        private val CLASS_NAME =
            HidFragment::class.java.name

        /**
         * Takes no arguments; all state is loaded from MobileKeysManager in onResume.
         */
        fun newInstance(): HidFragment {
            return HidFragment()
        }
    }
}
