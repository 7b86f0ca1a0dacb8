/*
 * Draws a circular countdown of the seconds left until a transaction log entry's expiresAt time.
 * bind stores the entry and a finish callback, then restarts the timer. Attaching to a window
 * restarts it and detaching cancels it, so it runs only while the view is on screen. Each restart
 * recomputes the remaining time from the wall clock. Every tick writes the whole seconds left and
 * colours them pending above five seconds and red from five seconds down.
 */
package com.soldenix.basic.dashboard.ui

import android.animation.LayoutTransition
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.ui.binding.CircleTimerBinding
import com.soldenix.common.ui.transaction.TransactionLogModel
import java.util.Date
import secureauth.android.token.R

class MfaCircleTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ConstraintLayout(context, attrs) {

    private val binding: CircleTimerBinding

    private var countDownTimer: CountDownTimer? = null

    private var auditLogMfa: TransactionLogModel? = null
    private var onTimerFinished: (() -> Unit)? = null

    init {
        binding = CircleTimerBinding.inflate(LayoutInflater.from(context), this, true)
        (binding.root as ViewGroup).layoutTransition.apply {
            enableTransitionType(LayoutTransition.CHANGING)
        }
    }

    private fun restartTimer() {
        // Cancelling first means a rebind or reattach never leaves two timers running.
        countDownTimer?.cancel()

        val mfa = auditLogMfa
        // If there is no entry or expiry, no new timer starts, and the text keeps its last value.
        if (mfa == null) return
        val expiresAt = mfa.expiresAt
        if (expiresAt == null) return
        val expiresAtMilliseconds = expiresAt.toEpochMillis()
        var currentDate = Date()
        val currentDateTimestamp = currentDate.time
        // For example, an expiry 30 000 ms ahead gives a 30 000 ms timer ticking every 1 000 ms. A
        // past expiry gives a non-positive duration, which CountDownTimer finishes at once.
        val timerMilliseconds = expiresAtMilliseconds - currentDateTimestamp

        countDownTimer = object : CountDownTimer(timerMilliseconds, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val millis = millisUntilFinished
                // Integer division truncates, so 4 999 ms displays as 4.
                val seconds = (millis / 1000)
                val text = seconds.toString()
                binding.countdownText.text = text

                // Exactly 5 000 ms falls into the red branch.
                if (millisUntilFinished > 5000) {
                    val color = ContextCompat.getColor(context, R.color.transaction_details_status_pending_color)
                    binding.countdownText.setTextColor(color)
                } else {
                    val color = ContextCompat.getColor(context, R.color.color_red)
                    binding.countdownText.setTextColor(color)
                }
            }

            override fun onFinish() {
                onTimerFinished?.invoke()
            }
        }.apply {
            start()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartTimer()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This stops onTimerFinished from firing after the view has left the window.
        countDownTimer?.cancel()
    }

    fun bind(
        auditLogMfa: TransactionLogModel,
        onTimerFinished: () -> Unit,
    ) {
        this.auditLogMfa = auditLogMfa
        this.onTimerFinished = onTimerFinished
        restartTimer()
    }
}
