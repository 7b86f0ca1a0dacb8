/*
 * Waits for the result animation to end, then announces the expired, declined or accepted string
 * and closes the fragment; any other status does nothing. Android also calls onAnimationEnd after
 * a cancel, so a cancelled animation still announces and closes.
 */
package com.soldenix.common.ui.transaction

import android.animation.Animator

import app.totp.convert.TransactionStatus

import secureauth.android.token.R

class ResultAnimationListener(
    private val status: TransactionStatus,
    private val fragment: TransactionDetailFragment
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) = Unit

    override fun onAnimationEnd(animation: Animator) {
        when (status) {
            TransactionStatus.EXPIRED -> fragment.announceAndClose(R.string.mfa_expired)
            TransactionStatus.REJECTED -> fragment.announceAndClose(R.string.mfa_declined)
            TransactionStatus.APPROVED -> fragment.announceAndClose(R.string.mfa_accepted)
            else -> {}
        }
    }

    override fun onAnimationCancel(animation: Animator) = Unit

    override fun onAnimationRepeat(animation: Animator) = Unit
}
