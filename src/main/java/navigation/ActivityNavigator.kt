package navigation

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import app.totp.convert.FragmentId

/**
 * Starts the app's top-level activities: the start (pairing/login) screen, the home screen
 * (MainActivity, or BasicModeActivity when the user settings turn basic mode on) and the
 * lock, pairing and settings screens. Activities are named by class name, as in the manifest.
 */
object ActivityNavigator {

    /**
     * NEW_TASK plus CLEAR_TASK empties the task, so the started screen becomes its only activity
     * and Back leaves the app.
     */
    private const val CLEAR_TASK =
        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
    /**
     * The result of AuthBeforePairActivity comes back under this request code to whoever started
     * it.
     */
    private const val REQUEST_AUTH_BEFORE_PAIR = 4097
    /**
     * Named by string, so renaming or moving these classes is not caught at compile time and fails
     * when started.
     */
    private const val START = "com.soldenix.common.ui.start.StartActivity"
    private const val MAIN = "com.soldenix.common.ui.MainActivity"
    private const val BASIC = "com.soldenix.basic.BasicModeActivity"
    private const val EMPTY = "com.soldenix.common.ui.EmptyActivity"
    private const val PASSCODE = "com.soldenix.common.ui.lock.PasscodeActivity"
    private const val AUTH_BEFORE_PAIR = "com.soldenix.common.ui.pair.security.AuthBeforePairActivity"

    /** Basic mode from the user settings (set by StartActivity before opening home); picks the home screen. */
    @Volatile
    var basicMode: Boolean = false

    fun createIntent(context: Context): Intent = Intent().setClassName(context, START)

    /**
     * The home screen is chosen when the intent is made, so an intent built before basicMode
     * changes still names the old one.
     */
    fun mainIntent(context: Context): Intent = Intent().setClassName(context, homeActivity())

    fun homeIntent(context: Context): Intent = mainIntent(context)

    fun restart(activity: Activity) {
        // finish() makes sure the caller does not come back, even if the flags are changed.
        activity.startActivity(createIntent(activity).apply { flags = CLEAR_TASK })
        activity.finish()
    }

    fun navigateToHome(activity: Activity) {
        activity.startActivity(homeIntent(activity).apply { flags = CLEAR_TASK })
        activity.finish()
    }

    /**
     * Login, lock, recovery and pairing screen all restart at the start screen with the task
     * cleared.
     */
    fun navigateToLogin(activity: Activity) = restart(activity)

    fun navigateAfterPairing(activity: Activity) = navigateToHome(activity)

    fun openLockScreen(activity: Activity) = restart(activity)

    fun openRecovery(activity: Activity) = restart(activity)

    fun openPairingScreen(activity: Activity) = restart(activity)

    fun openPairing(activity: Activity, invitationCode: String, pinLength: Int) {
        activity.startActivityForResult(authBeforePairIntent(activity, invitationCode, pinLength), REQUEST_AUTH_BEFORE_PAIR)
    }

    /**
     * requireContext throws if the fragment is not attached. Starting from the fragment routes the
     * result to the fragment.
     */
    fun navigateToAuthenticate(fragment: Fragment, invitationCode: String, pinLength: Int) {
        fragment.startActivityForResult(
            authBeforePairIntent(fragment.requireContext(), invitationCode, pinLength),
            REQUEST_AUTH_BEFORE_PAIR
        )
    }

    fun openPasscodeScreen(activity: Activity) {
        activity.startActivity(Intent().setClassName(activity, PASSCODE))
    }

    fun openQuickAccess(activity: Activity) = openScreen(activity, FragmentId.FRAG_QUICK_ACCESS)

    fun openAppLockSettings(activity: Activity) = openScreen(activity, FragmentId.FRAG_SETTINGS)

    fun openDeviceSettings(activity: Activity) {
        activity.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
    }

    /** Moves to the other home screen when basic mode was switched while this one was open. */
    fun handlePendingNavigation(activity: Activity) {
        // Any activity that is not the current home screen is replaced by it, so call this only
        // from home screens.
        if (activity.javaClass.name != homeActivity()) navigateToHome(activity)
    }

    fun onActivityResumed(activity: Activity) = handlePendingNavigation(activity)

    /**
     * Reads the volatile flag at each call, so a change made on another thread is seen by the next
     * choice.
     */
    private fun homeActivity(): String = if (basicMode) BASIC else MAIN

    private fun authBeforePairIntent(context: Context, invitationCode: String, pinLength: Int) =
        Intent().setClassName(context, AUTH_BEFORE_PAIR)
            .putExtra("QR_CODE_VALUE", invitationCode)
            .putExtra("NEW_PIN_LENGTH", pinLength)

    private fun openScreen(activity: Activity, fragmentId: FragmentId) {
        activity.startActivity(
            Intent().setClassName(activity, EMPTY)
                .putExtra("param_fragment", fragmentId)
                .putExtra("param_toolbar", true)
                .putExtra("show_back_button", true)
        )
    }
}

fun Activity.openSecuritySettings() = ActivityNavigator.openDeviceSettings(this)

/**
 * Opens this app's own details page, built from its package name.
 */
fun Activity.openAppSettings() =
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
