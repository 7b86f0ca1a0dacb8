/*
 * Contract for showing a custom message with an optional action, and for toggling a progress
 * indicator. Its defaults let callers pass only the message or the loading flag.
 */
package com.soldenix.common

interface MessageDisplay {
    fun showCustomMessage(message: String?,
                          actionButtonText: String? = null,
                          actionCallback: (() -> Unit)? = null)
    fun showProgressBar(isLoading: Boolean,
                        message: String? = null,
                        duration: Int? = 0,
                        maxLines: Int? = 2,
                        useSnackbar: Boolean = false)
}
