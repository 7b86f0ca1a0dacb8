/*
 * Handles the confirm-phone response on the main thread. It shows the response message, decrements
 * CallCounter to match the fragment's increment, and on success hands off to
 * pairFlowListener.onRetry or to PairFactorNavigator with a NavigationHandler; on failure only the
 * message remains.
 */
package com.soldenix.common.ui.pair.phone

import com.bravora.android.sdk.api.models.response.BaseResponse
import app.account.DataResult
import app.idle.CallCounter
import app.pair.oob.PairFactorNavigator

internal class ConfirmResponseHandler(
    private val fragment: ConfirmPhoneFragment
) : (DataResult<BaseResponse>) -> Unit {
    override fun invoke(result: DataResult<BaseResponse>) {
        fragment.showProgressBar(false, result.data.message, maxLines = 3)
        CallCounter.decrement()

        // Navigate next
        if (result.success) {
            if (fragment.pairFlowListener != null) {
                //Let parent handle next steps
                fragment.pairFlowListener?.onRetry()
            } else {
                PairFactorNavigator.navigateNext(fragment.requireActivity(), NavigationHandler(fragment))
            }
        }
    }
}
