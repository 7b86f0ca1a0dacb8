/*
 * Drives the pending-approval countdown on the fragment, ticking once per second. Each tick writes
 * the pending status and the whole seconds left, moves the timer progress bar, makes accessibility
 * announcements and turns the timer red in the last five seconds. When the countdown finishes, it
 * replaces the pending action with a no-op, marks the request expired and rebinds the view. Both
 * callbacks do nothing while the fragment isn't visible, and both read the fragment's binding and
 * its countdownAnimator.
 */
package com.soldenix.common.ui.transaction

import android.content.Context
import android.animation.ObjectAnimator
import android.content.res.ColorStateList
import android.os.CountDownTimer

import androidx.core.content.ContextCompat

import app.idle.IdleTimer
import app.totp.convert.StatusLocalizer

import com.soldenix.common.localization.LocalizedStrings

import secureauth.android.token.R

class MfaCountdownTimer(
    millisInFuture: Long,
    private val fragment: TransactionDetailFragment,
    private val context: Context,
    private val transactionLog: TransactionLogModel
) : CountDownTimer(millisInFuture, 1_000L) {
    override fun onFinish() {
        if (!fragment.isVisible) return
        fragment.pendingAction = EmptyTimeoutAction
        IdleTimer.setIdle(true)
        fragment.updateStatus(transactionLog.logType, "expired")
        fragment.bindTransaction()
        // Set after bindTransaction, so tvStatus holds the expired label when onFinish returns.
        fragment.binding.tvStatus.text = StatusLocalizer.getStatusLabel("expired")
    }

    override fun onTick(millisUntilFinished: Long) {
        if (!fragment.isVisible) return
        fragment.binding.tvStatus.text =
            LocalizedStrings.string(fragment.getString(R.string.mfa_pending))
        // Integer division drops the fraction, so 7,400 ms shows as 7.
        val seconds = millisUntilFinished / 1000
        fragment.binding.tvTimer.text = seconds.toString()
        // Only the first tick animates, over 250 ms; once the animator is stored on the fragment,
        // later ticks set progress directly.
        if (fragment.countdownAnimator != null) {
            fragment.binding.pbTimer.progress = millisUntilFinished.toInt()
        } else {
            val animator = ObjectAnimator.ofInt(
                fragment.binding.pbTimer,
                "progress",
                millisUntilFinished.toInt()
            ).apply {
                duration = 250
            }
            animator.start()
            fragment.countdownAnimator = animator
        }
        val primary = ContextCompat.getColor(context, R.color.totp_title_color)
        val red = ContextCompat.getColor(context, R.color.color_red)
        // Announce the remaining time at 60 s, 30 s and on every tick of the last 10 s
        when {
            // Each window is 1,000 ms wide, the same as the tick interval, and the when acts on
            // the first match only.
            millisUntilFinished in 60_000..60_999 -> {
                fragment.binding.tvTimer.announceForAccessibility(
                    "60 " + LocalizedStrings.string(R.string.mfa_seconds_left)
                )
            }
            millisUntilFinished in 30_000..30_999 -> {
                fragment.binding.tvTimer.announceForAccessibility(
                    "30 " + LocalizedStrings.string(R.string.mfa_seconds_left)
                )
            }
            millisUntilFinished in 0..9_999 -> {
                fragment.binding.tvTimer.announceForAccessibility((millisUntilFinished / 1000).toString())
            }
        }
        // A tick at exactly 5,000 ms already turns the timer red.
        if (millisUntilFinished > 5_000) {
            fragment.binding.tvTimer.setTextColor(primary)
            fragment.binding.pbTimer.progressTintList = ColorStateList.valueOf(primary)
        } else {
            fragment.binding.tvTimer.setTextColor(red)
            fragment.binding.pbTimer.progressTintList = ColorStateList.valueOf(red)
        }
    }
}
