/*
 * Wraps NavController navigation so that failures are logged rather than thrown. Two extensions do
 * the work: navigateSafelyResId catches any exception from a resource-id navigate call, and
 * navigateSafelyAction navigates only when the current destination defines the directions' action,
 * logging a warning otherwise. The other navigation functions, both top-level and in
 * NavigationUtils, forward to one of these two with the same or fewer arguments.
 */
package app.ui.helpers

import android.app.Activity
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.NavHostFragment
import androidx.fragment.app.Fragment
import navigation.ActivityNavigator
import app.logging.Logger

/**
 * Performs the resId-navigation safely.
 * Catches and logs any exception thrown while navigating.
 * */
fun NavController.navigateSafelyResId(@IdRes resId: Int,
                                      args: Bundle? = null,
                                      navOptions: NavOptions? = null,
                                      navigatorExtras: Navigator.Extras? = null) {
    // Any Exception is caught and logged, so the caller gets no signal that navigation failed; the
    // info log runs only if navigate returned normally.
    try {
        navigate(resId, args, navOptions, navigatorExtras)
        Logger.info("Safe navigating with the desired resId.")
    } catch (e: Exception) {
        Logger.error(e, "Navigation exception: ${e.message ?: "no message"}")
    }
}

/**
 * Performs the action-navigation safely.
 * Checks whether the desired action is found in the current destination or not.
 * */
fun NavController.navigateSafelyAction(directions: NavDirections) {
    // A null current destination and an action id that the destination does not define both skip
    // navigation, which avoids the exception navigate throws for an unknown action.
    if (currentDestination?.getAction(directions.actionId) != null) {
        Logger.info("Safe navigating with the desired action.")
        navigate(directions)
    } else {
        Logger.warning("The action-destination is not found in the desired destination.")
    }
}

fun navigateTo(navController: NavController, directions: NavDirections) = navController.navigateSafelyAction(directions)

/**
 * JvmName keeps this extension's JVM signature apart from the top-level navigateTo(NavController,
 * NavDirections), which would otherwise compile to the same static method.
 */
@JvmName("navigateToDirections")
fun NavController.navigateTo(directions: NavDirections) = navigateSafelyAction(directions)

/**
 * The navOptions argument is passed through, but navigatorExtras always stays null on this path.
 */
fun NavController.navigateTo(@IdRes resId: Int, args: Bundle? = null, navOptions: NavOptions? = null) =
    navigateSafelyResId(resId, args, navOptions)

fun navigate(navController: NavController, directions: NavDirections) = navController.navigateSafelyAction(directions)

fun navigate(navController: NavController, @IdRes resId: Int, args: Bundle? = null) =
    navController.navigateSafelyResId(resId, args)

fun NavController.navigateSafe(directions: NavDirections) = navigateSafelyAction(directions)

fun NavController.safeNavigate(directions: NavDirections) = navigateSafelyAction(directions)

fun NavController.navigateWithDirections(directions: NavDirections) = navigateSafelyAction(directions)

/**
 * Finds the NavController of the NavHostFragment that encloses this fragment.
 */
fun Fragment.navController(): NavController = NavHostFragment.findNavController(this)

/** Opens the home screen afresh. */
fun openActivity(activity: Activity) = ActivityNavigator.navigateToHome(activity)

object NavigationUtils {
    fun navigate(navController: NavController, directions: NavDirections) = navController.navigateSafelyAction(directions)

    fun navigate(navController: NavController, @IdRes resId: Int, args: Bundle? = null) =
        navController.navigateSafelyResId(resId, args)

    // Navigates with no arguments, options or extras.
    fun navigateById(navController: NavController, @IdRes resId: Int) = navController.navigateSafelyResId(resId)

    fun safeNavigate(navController: NavController, directions: NavDirections) = navController.navigateSafelyAction(directions)

    fun navigateSafe(navController: NavController, directions: NavDirections) = navController.navigateSafelyAction(directions)
}
