/*
 * Checks an Intent's flags against FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY.
 */
package app.util

import android.content.Intent

fun Intent.isLaunchedFromHistory(): Boolean {
    return (flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 1048576
}
