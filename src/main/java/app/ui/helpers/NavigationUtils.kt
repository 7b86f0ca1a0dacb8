package app.ui.helpers

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import app.logging.Logger

/**
 * Performs the resId-navigation safely.
 * Catches and logs any exception thrown while navigating.
 * */
fun NavController.navigateSafelyResId(@IdRes resId: Int,
                                      args: Bundle? = null,
                                      navOptions: NavOptions? = null,
                                      navigatorExtras: Navigator.Extras? = null) {
    try {
        navigate(resId, args, navOptions, navigatorExtras)
        // This is logged only when navigate returned without throwing.
        Logger.info("Safe navigating with the desired resId.")
    } catch (e: Exception) {
        // Every exception is swallowed here, so the caller never learns that navigation failed.
        Logger.error(e, "Navigation exception: ${e.message ?: "no message"}")
    }
}

/**
 * Performs the action-navigation safely.
 * Checks whether the desired action is found in the current destination or not.
 * */
fun NavController.navigateSafelyAction(directions: NavDirections) {
    // If there is no current destination, or it lacks this action, navigation is skipped and only
    // a warning is logged.
    if (currentDestination?.getAction(directions.actionId) != null) {
        Logger.info("Safe navigating with the desired action.")
        navigate(directions)
    } else {
        Logger.warning("The action-destination is not found in the desired destination.")
    }
}
