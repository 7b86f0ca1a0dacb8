/*
 * Hosts the signed-in screen: a bottom navigation bar whose items are rebuilt from the active
 * account's user settings, and one fragment container whose content follows the selected item. The
 * account flow drives buildBottomMenu, which fills SessionState.dynamicMenus, lays out the bar and
 * then sets selectedItemId. The selection listener then finds or creates the matching fragment and
 * shows it. stateHelper and the fragments map save the outgoing tab's state and restore the
 * incoming one around each switch, keyed by menu item id. Launch extras can submit a time-limited
 * policy, and a location subject keeps the settings badge current.
 */
package com.soldenix.common.ui

import app.account.pairing.ActiveAccountFlowProvider
import app.account.pairing.AccountHolder
import app.account.pairing.LinkDataStore
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.encoding.DateUtils2
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.PolicyOptions
import com.bravora.android.sdk.api.models.response.BaseResponse
import com.bravora.android.sdk.api.models.response.UserSettingsResponse
import com.soldenix.common.SessionState
import com.soldenix.common.isAnalyticsEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.DynamicMenu
import com.soldenix.common.ui.fido.FidoHomeFragment
import com.soldenix.common.ui.pair.PairUrlFragment
import com.soldenix.common.ui.qrcode.SmartQRCodeFragment
import com.soldenix.common.ui.settings.SettingsFragment
import com.soldenix.common.ui.transaction.DashboardFragment
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import applications.ApplicationsFragment
import app.account.DataResult
import app.account.SdkFacade
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.hid.HidFragment
import ble.ui.BleFragment
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import app.ui.binding.MainActivityBinding
import app.more.MoreFragment
import app.idle.CallCounter
import app.totp.convert.FragmentId
import prefs.AppPrefs
import app.behavior.BehaviorManager
import secureauth.android.token.R
import app.utils.SecurityState
import navigation.ActivityNavigator
import app.totp.TotpFragment
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import vault.VaultFragment

/**
 * Extends BaseActivity and overrides its date/time, no-internet and timeout error callbacks so
 * that some of those errors are not handled on the dashboard (and, for date/time, FIDO home)
 * screens.
 */
class MainActivity : BaseActivity() {

    /**
     * Built on first access. onCreate touches it first through setContentView, so every later
     * lookup uses the views that are actually on screen.
     */
    val binding by lazy { MainActivityBinding.inflate(layoutInflater) }
    /**
     * Assigned in onCreate before the navigation listeners are attached and before the account
     * flow is collected. The selection listener reads it, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stateHelper: FragmentSavedStates
    /**
     * Set by selectQrFromPending and read once by the QR branch of the selection listener, which
     * clears it whether or not it was used.
     */
    private var pendingQrCode: String? = null
    /**
     * Maps a menu item id to the last fragment shown for it. The QR fragment is never stored here,
     * so saving on a switch away from the QR tab finds nothing.
     */
    private val fragments: LinkedHashMap<Int, Fragment> = LinkedHashMap()
    /**
     * Ensures onResume subscribes to the location subject only once per activity instance, even
     * though onResume runs on every return to the foreground.
     */
    private var subscribed = false
    /**
     * Held so that onDestroy can dispose the location subscription.
     */
    private var locationDisposable: Disposable? = null
    override var showFlavorTag = true

    /**
     * Looks the fragment up by the class-name tag that showFragment uses, so an existing instance
     * is reused. The bottom-nav selection and toolbar are left as they are.
     */
    fun showPairUrlFragment() {
        val f =
            supportFragmentManager.findFragmentByTag(PairUrlFragment::class.java.name)
                ?: PairUrlFragment.newInstance()
        showFragment(f)
    }

    /**
     * The code is stored before the QR item is selected because setting selectedItemId runs the
     * selection listener, which reads pendingQrCode. If the bar has no QR item, the selection does
     * not change and the stored value stays.
     */
    private fun selectQrFromPending() {
        LinkDataStore.pendingQuery?.let {
            pendingQrCode = it
            binding.contentContainer.bottomNavigation.selectedItemId = R.id.action_qrcode
        }
    }

    private fun onRestoreSkipped() {
    }

    /**
     * From any tab other than the dashboard, back returns to the dashboard. Only when the
     * dashboard is already selected does the default back handling run.
     */
    override fun onBackPressed() {
        if (binding.contentContainer.bottomNavigation.selectedItemId != R.id.action_dashboard)
            binding.contentContainer.bottomNavigation.selectedItemId = R.id.action_dashboard
        else
            super.onBackPressed()
    }

    /**
     * The order matters here. The layout must be set before views are used. stateHelper must exist
     * before the listeners and the account flow can trigger a selection. Saved state is applied
     * after collection has been launched.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        initViews(binding.contentContainer.content, binding.contentContainer.progressBar)

        stateHelper = FragmentSavedStates(supportFragmentManager)

        setupNavigationListeners()
        lifecycleScope.launch {
            // React to the flow in the most efficient way and at the right time so
            // we don't do extra work
            ActiveAccountFlowProvider.getActiveAccountFlow()
                .flowWithLifecycle(lifecycle, Lifecycle.State.CREATED)
                .onStart {
                    // The cached account is emitted first so the menu can be built without waiting
                    // for the flow. SecurityState.isEnabled is cleared so that the guard in
                    // collect lets this emission through.
                    AccountHolder.currentAccount()?.let {
                        SecurityState.isEnabled = false
                        emit(it)
                    }
                }
                .distinctUntilChanged { old, new -> old.accountKey == new.accountKey }
                .collect { account ->
                    if (!SecurityState.isEnabled) {
                        // Runs only while SecurityState.isEnabled is false. Because of
                        // distinctUntilChanged on accountKey, a later emission of the same
                        // account, even with changed settings, does not rebuild the menu.
                        buildBottomMenu(account)
                    }
                }
        }

        // Both branches below set this to true whenever savedInstanceState is non-null, so only a
        // fresh start reaches onRestoreSkipped.
        var restoredState = false
        if (savedInstanceState != null) {

            // A missing key yields null, which leaves the title empty.
            binding.toolbarContainer.toolbarTitle.text =
                savedInstanceState.getString(STATE_TOOLBAR_TITLE)

            val stateHelperBundle: Bundle? =
                savedInstanceState.getBundle(STATE_HELPER)
            if (stateHelperBundle != null) {
                stateHelper.restoreSavedStates(stateHelperBundle)
                restoredState = true
            }

            // getInt returns 0 when the key is absent. If the id is not in the current menu, the
            // selection stays unchanged.
            val bottomNavSelection =
                savedInstanceState.getInt(STATE_BOTTOM_NAV_ACTION)
            binding.contentContainer.bottomNavigation.selectedItemId =
                bottomNavSelection
            restoredState = true
        }
        if (restoredState) {
            //noOp
        } else {
            onRestoreSkipped()
        }

        // Each extra acts on presence alone and its value is ignored. Several extras lead to
        // several submissions. MFA uses application id "-1" with a repeatable 90-second window.
        // The unlock extras use an empty id with either a one-time 90-second window or a
        // repeatable 6-hour window.
        val intent = intent
        intent.getStringExtra(ARG_MFA_90SEC)?.let {
            submitPolicy("-1","credential_provider", oneTime = false, sixHours = false)
        }
        intent.getStringExtra(ARG_UNLOCK_WORKSTATION_90SEC)?.let {
            submitPolicy("","credential_provider", oneTime = true, sixHours = false)
        }
        intent.getStringExtra(ARG_UNLOCK_WORKSTATION_6HOURS)?.let {
            submitPolicy("","credential_provider", oneTime = false, sixHours = true)
        }

        observeAuditLogs()
    }

    /**
     * Date/time errors are swallowed while the dashboard or FIDO home is in the container. On any
     * other screen the base class handles them.
     */
    override fun onErrorDateTime(error: ItsMeError) {
        when (supportFragmentManager.findFragmentById(
            R.id.fragmentContainer
        )) {
            is DashboardFragment,
            is FidoHomeFragment -> {
            }

            else -> {
                super.onErrorDateTime(error)
            }
        }
    }

    /**
     * No-internet errors are swallowed only while the dashboard is shown.
     */
    override fun onErrorNoInternet(error: ItsMeError) {
        when (supportFragmentManager.findFragmentById(R.id.fragmentContainer)) {
            is DashboardFragment -> {
            }

            else -> {
                super.onErrorNoInternet(error)
            }
        }
    }

    /**
     * Timeouts are swallowed on the dashboard. On other screens they go to the base class's
     * no-internet handler.
     */
    override fun onErrorTimeout(error: ItsMeError) {
        when (supportFragmentManager.findFragmentById(R.id.fragmentContainer)) {
            is DashboardFragment -> {
            }

            else -> {
                super.onErrorNoInternet(error)
            }
        }
    }

    /**
     * Every resume clears SecurityState.isEnabled. This lets the account collector rebuild the
     * menu on its next distinct account.
     */
    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()

        SecurityState.isEnabled = false
        if (!isAnalyticsEnabled()) {
            // The subscription is made only while analytics is disabled. If analytics is still
            // enabled now, it is made on a later resume once that changes.
            if (!subscribed) {
                // The subject is subscribed one second after this call. Values emitted in that
                // second reach this subscriber only if the subject replays them. Each value
                // refreshes the settings badge on the main thread.
                locationDisposable = SessionState.locationSwitchSubject
                    .delaySubscription(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        updateSettingsBadge()
                    }
                subscribed = true
            }
        }

        // Runs on every resume, not only the first.
        scheduleDelayedCheck()
    }

    override fun onDestroy() {
        // lifecycleScope coroutines are cancelled by the framework, but this Rx subscription has
        // to be disposed by hand.
        locationDisposable?.dispose()
        locationDisposable = null
        super.onDestroy()
    }

    /**
     * Dashboard and settings are always added, and every other entry depends on a user-settings
     * flag. List order becomes bar order. A null userSettings throws here, before the menu is
     * cleared.
     */
    private fun buildBottomMenu(account: ItsMeAccount) {
        // The increment here is paired with the decrement at the end of the method. The paired
        // calls bracket the menu rebuild.
        CallCounter.increment()
        val settings = account.userSettings!!
        binding.contentContainer.bottomNavigation.menu.clear()
        SessionState.dynamicMenus.clear()
        SessionState.dynamicMenus.add(
            DynamicMenu(
                R.id.action_dashboard,
                LocalizedStrings.string(getString(R.string.bottom_item_dashboard)),
                R.drawable.ic_dashboard,
                FragmentId.FRAG_HISTORY
            )
        )
        if (settings.isEnableQRScan) {
            SessionState.dynamicMenus.add(
                DynamicMenu(
                    R.id.action_qrcode,
                    LocalizedStrings.string(getString(R.string.bottom_item_qr_code)),
                    R.drawable.ic_qrcode,
                    FragmentId.FRAG_QR_SCAN
                )
            )
        }
        if (settings.isEnableTOTP) {
            SessionState.dynamicMenus.add(
                DynamicMenu(
                    R.id.action_totp,
                    LocalizedStrings.string(getString(R.string.bottom_item_offline_code)),
                    R.drawable.ic_totp,
                    FragmentId.FRAG_TOTP
                )
            )
        }
        if (settings.isEnableFido) {
            SessionState.dynamicMenus.add(
                DynamicMenu(
                    R.id.action_fido,
                    LocalizedStrings.string(getString(R.string.bottom_item_fido)),
                    R.drawable.ic_fido,
                    FragmentId.FRAG_FIDO
                )
            )
        }
        SessionState.dynamicMenus.add(
            DynamicMenu(
                R.id.action_settings,
                LocalizedStrings.string(getString(R.string.bottom_item_settings)),
                R.drawable.ic_settings,
                FragmentId.FRAG_SETTINGS
            )
        )
        if (settings.isEnableApplications) {
            SessionState.dynamicMenus.add(
                DynamicMenu(
                    R.id.action_applications,
                    LocalizedStrings.string(getString(R.string.bottom_item_applications)),
                    R.drawable.ic_accounts,
                    FragmentId.FRAG_APPLICATIONS
                )
            )
        }

        if (settings.isEnableVault) {
            SessionState.dynamicMenus.add(
                DynamicMenu(
                    R.id.action_vault,
                    LocalizedStrings.string(getString(R.string.bottom_item_vault)),
                    R.drawable.ic_vault,
                    FragmentId.FRAG_VAULT
                )
            )
        }
        if (settings.isEnableBLE) {
            SessionState.dynamicMenus.add(
                DynamicMenu(
                    R.id.action_ble,
                    LocalizedStrings.string(getString(R.string.bottom_item_ble)),
                    R.drawable.ic_ble,
                    FragmentId.FRAG_BLE
                )
            )
        }
        if (settings.isEnableHID) {
            SessionState.dynamicMenus.add(
                DynamicMenu(
                    R.id.action_hid,
                    LocalizedStrings.string(getString(R.string.bottom_item_hid)),
                    R.drawable.ic_hid,
                    FragmentId.FRAG_HID
                )
            )
        }
        if (settings.isEnableCustomFeature1) {
            SessionState.dynamicMenus.add(
                DynamicMenu(
                    R.id.action_custom_feature_1,
                    LocalizedStrings.string(getString(R.string.bottom_item_custom_1)),
                    R.drawable.ic_more,
                    FragmentId.FRAG_CUSTOM_FEATURE_1
                )
            )
        }
        if (settings.isEnableCustomFeature2) {
            SessionState.dynamicMenus.add(
                DynamicMenu(
                    R.id.action_custom_feature_2,
                    LocalizedStrings.string(getString(R.string.bottom_item_custom_2)),
                    R.drawable.ic_more,
                    FragmentId.FRAG_CUSTOM_FEATURE_2
                )
            )
        }
        if (settings.isEnableCustomFeature3) {
            SessionState.dynamicMenus.add(
                DynamicMenu(
                    R.id.action_custom_feature_3,
                    LocalizedStrings.string(getString(R.string.bottom_item_custom_3)),
                    R.drawable.ic_more,
                    FragmentId.FRAG_CUSTOM_FEATURE_3
                )
            )
        }
        // Up to five entries fit on the bar. For example, dashboard, QR, TOTP, FIDO and settings
        // give five, so all of them are shown.
        if (SessionState.dynamicMenus.size <= 5) {
            SessionState.dynamicMenus.forEachIndexed { index, dynamicMenu ->
                binding.contentContainer.bottomNavigation.menu.add(
                    Menu.NONE,
                    dynamicMenu.menuActionId,
                    index,
                    dynamicMenu.title
                ).setIcon(dynamicMenu.iconRes)
            }
        } else {
            // With six or more entries only indices 0 to 3 go on the bar. For example, adding
            // applications to the five above shows dashboard, QR, TOTP, FIDO and More, and
            // settings is left off the bar.
            for (i in 0 until 4) {
                binding.contentContainer.bottomNavigation.menu.add(
                    Menu.NONE,
                    SessionState.dynamicMenus[i].menuActionId,
                    i,
                    SessionState.dynamicMenus[i].title
                ).setIcon(SessionState.dynamicMenus[i].iconRes)
            }
            // The More item takes order 4, the last slot, after the four dynamic entries.
            binding.contentContainer.bottomNavigation.menu.add(
                Menu.NONE,
                R.id.action_more,
                4,
                LocalizedStrings.string(getString(R.string.bottom_item_more))
            )
                .setIcon(R.drawable.ic_more)
        }

        // Runs after the items are added so that the item views just built for this menu get the
        // label styling.
        styleNavigationLabels()
        binding.contentContainer.bottomNavigation.invalidate()
        registerStateListener()

        // Because of the delay, this runs after the dashboard selection below. A pending QR code
        // therefore overrides that selection.
        lifecycleScope.launch {
            delay(300)
            updateSettingsBadge()
            selectQrFromPending()
        }

        // The list always holds at least dashboard and settings, so index 1 exists, and it always
        // lands on the bar. Setting the id that is already selected would call the reselect
        // listener instead. Selecting index 1 first makes the following selection of index 0 a
        // real change that shows its fragment.
        binding.contentContainer.bottomNavigation.selectedItemId =
            SessionState.dynamicMenus[1].menuActionId
        binding.contentContainer.bottomNavigation.selectedItemId =
            SessionState.dynamicMenus[0].menuActionId

        CallCounter.decrement()
    }

    /**
     * lifecycleScope cancels the wait if the activity is destroyed. Resumes less than 500 ms apart
     * each launch their own check.
     */
    private fun scheduleDelayedCheck() {
        lifecycleScope.launch {
            delay(500)
            ActivityNavigator.handlePendingNavigation(this@MainActivity)
        }
    }

    /**
     * Writes the three keys that onCreate reads back. They are written before super so they are
     * part of the saved bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(STATE_BOTTOM_NAV_ACTION, binding.contentContainer.bottomNavigation.selectedItemId)
        outState.putString(STATE_TOOLBAR_TITLE, binding.toolbarContainer.toolbarTitle.text.toString())
        outState.putBundle(STATE_HELPER, stateHelper.saveStates())
        super.onSaveInstanceState(outState)
    }

    private fun setupNavigationListeners() {
        // Reselection does nothing, so tapping the current tab neither reloads nor resets it.
        binding.contentContainer.bottomNavigation.setOnItemReselectedListener { item: MenuItem ->
            onReselect(
                item
            )
        }
        binding.contentContainer.bottomNavigation.setOnItemSelectedListener { item: MenuItem ->
            onNavigationItemSelected(
                this,
                item
            )
        }
    }

    private fun onReselect(item: MenuItem) {
        //NoOp
    }

    /**
     * context is always this activity. Each branch reuses a fragment found by its class-name tag
     * (the tag showFragment sets) or creates one. Ids without a branch, such as the custom feature
     * items, return false, so the bar does not select them. The FIDO branch leaves the toolbar
     * unchanged.
     */
    private fun onNavigationItemSelected(
        context: MainActivity,
        item: MenuItem
    ): Boolean {
        var fragment: Fragment
        var title = ""
        var showTitle = false
        when (item.itemId) {
            R.id.action_dashboard -> {
                title =
                    LocalizedStrings.string(getString(R.string.dashboard_screen_title))
                fragment =
                (context.supportFragmentManager.findFragmentByTag(DashboardFragment::class.java.name)
                    ?: DashboardFragment.newInstance(null, true))
                showTitle = true
            }

            R.id.action_qrcode -> {
                title = LocalizedStrings.string(getString(R.string.qrlogin_screen_title))
                // The pending code reaches only a newly created fragment, because a reused one
                // ignores it. It is cleared either way, so it is delivered at most once.
                fragment = context.supportFragmentManager.findFragmentByTag(SmartQRCodeFragment::class.java.name)
                ?: SmartQRCodeFragment.newInstance(pendingQrCode = context.pendingQrCode)
                pendingQrCode = null
                showTitle = true
            }

            R.id.action_more ->{
                fragment = context.supportFragmentManager.findFragmentByTag(MoreFragment::class.java.name)
                    ?: MoreFragment.newInstance()
                title = LocalizedStrings.string(getString(R.string.more_screen_title))
                showTitle = true
            }

            R.id.action_fido -> {
                fragment = context.supportFragmentManager.findFragmentByTag(FidoHomeFragment::class.java.name)
                    ?: FidoHomeFragment.newInstance()
            }

            R.id.action_settings -> {
                title = LocalizedStrings.string(getString(R.string.settings_screen_title))
                fragment = context.supportFragmentManager.findFragmentByTag(SettingsFragment::class.java.name)
                    ?: SettingsFragment.newInstance()
                showTitle = true
            }

            R.id.action_totp -> {
                title = LocalizedStrings.string(getString(R.string.totp_screen_title))
                fragment =
                context.supportFragmentManager.findFragmentByTag(TotpFragment::class.java.name)
                    ?: TotpFragment.newInstance()
                showTitle = true
            }

            R.id.action_applications -> {
                title =
                    LocalizedStrings.string(getString(R.string.applications_screen_title))
                fragment =
                context.supportFragmentManager.findFragmentByTag(ApplicationsFragment::class.java.name)
                    ?: ApplicationsFragment.createInstance()
                showTitle = true
            }

            R.id.action_hid -> {
                title = LocalizedStrings.string(getString(R.string.hid_screen_title))
                fragment =
                    context.supportFragmentManager.findFragmentByTag(HidFragment::class.java.name)
                        ?: HidFragment.newInstance()
                showTitle = true
            }

            R.id.action_vault -> {
                title = LocalizedStrings.string(getString(R.string.vault_screen_title))
                fragment = context.supportFragmentManager.findFragmentByTag(VaultFragment::class.java.name)
                    ?: VaultFragment.newInstance()
                showTitle = true
            }

            R.id.action_ble -> {
                title = LocalizedStrings.string(getString(R.string.ble_screen_title))
                fragment = context.supportFragmentManager.findFragmentByTag(BleFragment::class.java.name)
                    ?: BleFragment.create()
                showTitle = true
            }

            else -> return false
        }
        // During this listener selectedItemId still holds the outgoing item. This lets
        // styleNavigationLabels2 save the previous tab's state before the incoming fragment's
        // state is restored. Switching to the QR tab skips both steps.
        if (fragment !is SmartQRCodeFragment) {
            context.fragments[item.itemId] = fragment
            styleNavigationLabels2()
            context.stateHelper.restoreFragmentState(fragment, item.itemId)
        }
        context.showFragment(fragment)
        if (showTitle) {
            // The title is uppercased with Locale.ROOT so the result does not depend on the device
            // language.
            context.setupToolbar(false, title.uppercase(Locale.ROOT), true)
        }

        return true
    }

    /**
     * Assumes the bar's first child is its menu view and that each item uses the Material label
     * ids, and the casts throw otherwise. The padding and the line-spacing offset are in pixels,
     * not dp.
     */
    private fun styleNavigationLabels() {
        val bottomNavigationView = binding.contentContainer.bottomNavigation
        val menuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView

        for (i in 0 until menuView.childCount) {
            val itemView = menuView.getChildAt(i) as BottomNavigationItemView

            val iconView: ImageView = itemView.findViewById(R.id.navigation_bar_item_icon_view)
            val largeLabel: TextView =
                itemView.findViewById(R.id.navigation_bar_item_large_label_view)
            val smallLabel: TextView =
                itemView.findViewById(R.id.navigation_bar_item_small_label_view)

            // Set padding for both large and small labels
            largeLabel.setPadding(0, 30, 0, 0)
            largeLabel.isSingleLine = false
            largeLabel.gravity = Gravity.CENTER
            largeLabel.setLineSpacing(-15f, 1.0f) // Adjust line spacing
            largeLabel.includeFontPadding = false  // Disable font padding

            smallLabel.setPadding(0, 30, 0, 0)
            smallLabel.isSingleLine = false
            smallLabel.gravity = Gravity.CENTER
            smallLabel.setLineSpacing(-15f, 1.0f) // Adjust line spacing
            smallLabel.includeFontPadding = false  // Disable font padding
        }
    }

    // Saves the state of the currently selected fragment before switching
    private fun styleNavigationLabels2() {
        // The lookup is keyed by the outgoing item id, so nothing is saved when no fragment was
        // recorded for that item.
        val fragment = fragments[binding.contentContainer.bottomNavigation.selectedItemId]
        if (fragment != null) {
            stateHelper.saveFragmentState(
                fragment,
                binding.contentContainer.bottomNavigation.selectedItemId
            )
        }
    }

    /**
     * Sends a time-limited "accept" window starting now. For example, from 10:00:00 UTC it ends at
     * 10:01:30 for 90 seconds or 16:00:00 for six hours. The request runs on the io scheduler and
     * its result is shown on the main thread.
     */
    @SuppressLint("CheckResult")
    private fun submitPolicy(applicationId: String, applicationType: String, oneTime: Boolean, sixHours: Boolean) {
        val currentTime: Date = Date()
        val mutableCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        mutableCalendar.time = currentTime

        if (sixHours){
            mutableCalendar.add(Calendar.HOUR,6)
        } else {
            mutableCalendar.add(Calendar.SECOND,90)
        }
        val opts = PolicyOptions()
        opts.timeLimitedOneTime = oneTime
        opts.timeLimitedEnabled = true
        opts.timeLimitedAction = "accept"
        opts.timeLimitedLowerBound = DateUtils2.formatIso(currentTime)
        opts.timeLimitedUpperBound =
            DateUtils2.formatIso(mutableCalendar.time)
        opts.applicationType =applicationType

        val mainActivity = this
        val sdkFacade = SdkFacade
        val userSettings: UserSettingsResponse? = sdkFacade.getUserSettings()
        // Nothing is sent, and no message appears, when the stored user settings require secure
        // storage.
        if (userSettings == null || !userSettings.requireSecureStorage) {
            sdkFacade.getPolicyOptions(applicationId,opts)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { dataResult: DataResult<BaseResponse> ->
                        if (dataResult.success) {
                            mainActivity.showCustomMessage(
                                LocalizedStrings.string(getString(R.string.policies_saved_successfully))
                            )
                        } else {
                            mainActivity.showCustomMessage(
                                dataResult.data.message
                            )
                        }
                    })
        }
    }

    /**
     * Replacing rather than adding keeps one fragment in the container. The class-name tag lets
     * the selection lookups find it again. commit is asynchronous and throws if called after the
     * state has been saved.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, fragment, fragment.javaClass.name)
            .commit()
    }

    /**
     * The settings badge is red only when analytics is disabled, FIDO is activated, the current
     * account has opted in and location is not ready. For example, opt-in with location ready
     * removes the badge. Every other case removes it too.
     */
    private fun updateSettingsBadge() {
        if (!isAnalyticsEnabled() && AppPrefs.isFidoActivated) {
            val tracking = AppPrefs.isSolratoOptInForCurrentAccount
            if (tracking && SessionState.isLocationReady()) {
                binding.contentContainer.bottomNavigation.removeBadge(R.id.action_settings)
            } else {
                if (tracking && !SessionState.isLocationReady()) {
                    binding.contentContainer.bottomNavigation.getOrCreateBadge(R.id.action_settings)
                        .setBackgroundColor(ContextCompat.getColor(this, R.color.color_red))
                } else {
                    binding.contentContainer.bottomNavigation.removeBadge(R.id.action_settings)
                }
            }
        } else {
            binding.contentContainer.bottomNavigation.removeBadge(R.id.action_settings)
        }
    }

    /**
     * If tracking is enabled, this requests location permissions and records that the user was
     * asked. Otherwise it only refreshes the location state.
     */
    private fun registerStateListener() {
        BehaviorManager.checkTrackingEnabledAsync { enabled ->
            if (enabled) {
                BehaviorManager.requestLocationPermissions(this)
                if (!AppPrefs.isLocationAskedOnce){
                    AppPrefs.setLocationAskedOnce(true)
                }
            } else {
                BehaviorManager.refreshLocationState()
            }
        }
    }


    /**
     * These are the keys for the saved-instance bundle and for the launch extras that trigger
     * submitPolicy.
     */
    companion object {
        private const val STATE_TOOLBAR_TITLE = "STATE_TOOLBAR_TITLE"
        private const val STATE_HELPER = "STATE_HELPER"
        private const val STATE_BOTTOM_NAV_ACTION = "STATE_BOTTOM_NAV_ACTION"
        private const val ARG_MFA_90SEC = "ARG_MFA_90SEC"
        private const val ARG_UNLOCK_WORKSTATION_90SEC = "ARG_UNLOCK_WORKSTATION_90SEC"
        private const val ARG_UNLOCK_WORKSTATION_6HOURS = "ARG_UNLOCK_WORKSTATION_6HOURS"
    }
}
