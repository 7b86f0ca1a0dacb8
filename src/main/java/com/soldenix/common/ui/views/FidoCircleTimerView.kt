/*
 * Shows a seconds countdown to the transaction's expiry, turning red in the last five seconds, and
 * calls a listener when it ends. Setting a non-null currentTransaction, or attaching while
 * visible, starts one CountDownTimer that runs from now until expiresAt. Detaching cancels and
 * clears the timer, so a later attach can build a new one from the time left then. The binding is
 * inflated lazily but forced in init when its root is added.
 */
package com.soldenix.common.ui.views

import android.animation.LayoutTransition
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bravora.android.sdk.api.models.response.TransactionResponse
import app.ui.binding.CountdownTimerBinding
import java.util.Date
import secureauth.android.token.R

/**
 * Counts down the seconds until the current transaction expires.
 */
class FidoCircleTimerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * Inflated without attaching to the parent, so init adds the root itself.
     */
    private val bindingLazy: Lazy<CountdownTimerBinding> =
        lazy { CountdownTimerBinding.inflate(LayoutInflater.from(context), this, false) }
    val binding: CountdownTimerBinding
        get() = bindingLazy.value

    private var onFinishedListener: (() -> Unit)? = null

    /**
     * Null assignments are ignored, so a transaction cannot be cleared. A new transaction does not
     * restart a running timer, because startTimer does nothing while a timer exists.
     */
    var currentTransaction: TransactionResponse? = null
        set(value) {
            if (null != value) {
                field = value
                startTimerIfReady()
            }
        }

    private var countDownTimer: CountDownTimer? = null

    init {
        // Reading binding here forces the lazy inflation during construction.
        addView(binding.root)
        (binding.content as ViewGroup).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    fun setOnFidoCounterFinished(onFidoCounterFinished: () -> Unit) {
        // The listener is read only when the timer finishes, so it can be set after the timer has
        // started.
        onFinishedListener = onFidoCounterFinished
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A timer that already finished hid the view; it is not started again.
        if (visibility == View.VISIBLE) startTimerIfReady()
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops further ticks once the view leaves the window. Clearing the field lets
        // the next attach start a fresh timer.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDetachedFromWindow()
    }

    private fun startTimer() {
        currentTransaction?.let {
            // This guard makes repeated calls from the setter and from attach do nothing while a
            // timer exists.
            if (countDownTimer == null) {
                val createdDate = it.createdAt
                val expiresDate = it.expiresAt
                val now = Date()
                // Milliseconds left; for example, expiry 30 s ahead gives 30000 ms with a tick
                // every 1000 ms. A value of zero or less means the transaction has already
                // expired.
                val remainingTime = expiresDate.time - now.time
                countDownTimer = object : CountDownTimer(remainingTime, 1000) {
                    override fun onFinish() {
                        onFinishedListener?.invoke()
                    }

                    override fun onTick(p0: Long) {
                        // Integer division truncates, so 4999 ms shows 4.
                        val secs = p0 / 1000
                        binding.countdownText.setText(secs.toString())
                        // Blue above 5000 ms and red at or below it.
                        if (p0 > 5000) {
                            binding.countdownText.setTextColor(
                                ContextCompat.getColor(context, R.color.color_primary_blue)
                            )
                        } else {
                            binding.countdownText.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.color_red
                                )
                            )
                        }

                    }
                }.start()
            }
        }
    }

    /**
     * Only starts a timer once a transaction has been set.
     */
    private fun startTimerIfReady() {
        if (null != currentTransaction) {
            startTimer()
        }
    }
}
