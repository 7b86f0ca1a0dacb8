/*
 * Shows the time left until the current transaction expires as a progress bar whose maximum is two
 * minutes in milliseconds. Setting a non-null currentTransaction, or attaching to a window, starts
 * one CountDownTimer that ticks every 250 ms. Detaching cancels and clears it. The first tick
 * animates the bar to the remaining milliseconds, and later ticks set progress directly. The tint
 * switches from blue to red in the last five seconds.
 */
package com.soldenix.common.ui.views

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bravora.android.sdk.api.models.response.TransactionResponse
import app.ui.binding.FidoProgressBinding
import java.util.Date
import secureauth.android.token.R

/**
 * Shows the time left until the current transaction expires as a progress bar.
 */
class FidoProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : ConstraintLayout(context, attrs) {

    /**
     * Inflated without attaching to the parent and forced in init when its root is added.
     */
    private val bindingLazy: Lazy<FidoProgressBinding> =
        lazy { FidoProgressBinding.inflate(LayoutInflater.from(context), this, false) }
    val binding: FidoProgressBinding
        get() = bindingLazy.value

    /**
     * Null assignments are ignored, and a running timer is not restarted by a new transaction.
     */
    var currentTransaction: TransactionResponse? = null
        set(value) {
            if (null != value) {
                field = value
                startTimerIfReady()
            }
        }

    private var countDownTimer: CountDownTimer? = null

    /**
     * Set on the first tick and never reset, so only that tick is animated, even after a reattach
     * restarts the timer.
     */
    private var progressAnimator: Animator? = null

    init {
        addView(binding.root)
        (binding.contentLayout as ViewGroup).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Unlike the circle timer, this starts regardless of visibility.
        startTimerIfReady()
    }

    override fun onDetachedFromWindow() {
        // Cancelling stops ticks after detachment; clearing the field lets the next attach build a
        // new timer.
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDetachedFromWindow()
    }

    private fun startTimer() {
        if (countDownTimer == null) {
            // The non-null assertion holds because the only caller checks currentTransaction
            // first.
            val expiresDate = currentTransaction!!.expiresAt
            val now = Date()
            val remainingTime = expiresDate.time - now.time

            val countDownInterval: Long = 250

            val oneMinute: Long = 60

            val maxTransactionLength: Long = oneMinute * 2L

            // 1000 ms times 120 s gives a maximum of 120000; a remaining time above that shows a
            // full bar.
            val maxTime = 1000 * maxTransactionLength

            binding.pbCountdown.max = maxTime.toInt()

            countDownTimer = object : CountDownTimer(remainingTime, countDownInterval) {
                // Nothing happens at the end, so the bar keeps the value from the last tick.
                override fun onFinish() {
                }

                override fun onTick(p0: Long) {
                    if (progressAnimator != null) {
                        // Progress is the remaining milliseconds; for example, 60000 of 120000
                        // shows the bar half full.
                        binding.pbCountdown.progress = p0.toInt()
                    } else {
                        progressAnimator =
                            ObjectAnimator.ofInt(
                                binding.pbCountdown,
                                "progress",
                                p0.toInt()
                            )
                                .apply {
                                    // The animation lasts one tick interval, 250 ms, so it ends
                                    // about when the next tick arrives.
                                    duration = countDownInterval
                                    start()
                                }
                    }
                    // Blue above 5000 ms and red at or below it.
                    if (p0 > 5000) {
                        binding.pbCountdown.progressTintList = ColorStateList.valueOf(
                            ContextCompat.getColor(
                                context,
                                R.color.color_primary_blue
                            )
                        )
                    } else {
                        binding.pbCountdown.progressTintList = ColorStateList.valueOf(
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

    /**
     * Only starts a timer once a transaction has been set.
     */
    private fun startTimerIfReady() {
        if (null != currentTransaction) {
            startTimer()
        }
    }
}
