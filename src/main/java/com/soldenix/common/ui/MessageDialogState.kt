/*
 * Two states BaseFragment sends through fragmentMessageDialogState as its message dialog shows or
 * closes.
 */
package com.soldenix.common.ui

enum class MessageDialogState {
    /**
     * BaseFragment sends DISMISSED only after the positive button is clicked, not when
     * onDestroyView or a replacement dialog dismisses it.
     */
    SHOWING, DISMISSED
}
