/*
 * Names three view states: neutral, showing and dismissed.
 */
package app.ui.dialog

enum class ViewState {
    NEUTRAL, SHOWING, DISMISSED;
}
