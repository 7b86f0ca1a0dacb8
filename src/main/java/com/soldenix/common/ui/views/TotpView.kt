/*
 * Shows a one-time code with a seconds counter and a progress bar that drains over time. The
 * editMode, inactive and locked flags each repaint the view from their setters. editMode and
 * inactive also make startCountdown and updateRemainingSeconds do nothing. The caller sets the
 * bar's range with setMaxProgressBarSec, calls startCountdown to restart the drain and show the
 * code, and calls updateRemainingSeconds on each tick for the number and the colors. Every state
 * that stops the countdown first cancels the shared progressAnimator.
 */
package com.soldenix.common.ui.views

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.Totp
import app.ui.binding.TotpViewBinding
import secureauth.android.token.R
import app.timer.TimerManager

class TotpView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Turning this off only restores the time text's alpha. The placeholder stays until the next
     * startCountdown.
     */
    var editMode: Boolean = false
        set(value) {
            field = value
            applyEditMode()
        }

    /**
     * Only true has a visible effect. Clearing it lets the next countdown call repaint the view.
     */
    var inactive: Boolean = false
        set(value) {
            field = value
            applyInactive()
        }

    /**
     * Clearing this only hides the lock icon. The locked text stays until startCountdown writes
     * the code again.
     */
    var locked: Boolean = false
        set(value) {
            field = value
            applyLocked()
        }

    /**
     * Kept so that each restart or state change can cancel the running drain before it starts
     * another one or pins the bar full.
     */
    private var progressAnimator: Animator? = null

    val binding: TotpViewBinding by lazy {
        TotpViewBinding.inflate(LayoutInflater.from(context), this, false)
    }

    init {
        addView(binding.root)
        (binding.container as ViewGroup).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        binding.textTotpTime.text = LocalizedStrings.string(context.getString(R.string.workstation_row_offline_code))
        progressAnimator?.cancel()
        binding.progressTotp.run {
            clearAnimation()
            animation?.cancel()
            // The bar starts full until the first countdown.
            progress = max
        }
    }

    private fun applyEditMode() {
        if (editMode) {
            showPlaceholderCode()
        } else {
            binding.textTotpTime.alpha = 1f
        }
    }

    private fun applyInactive() {
        if (inactive) {
            showInactiveState()
        }
    }

    private fun applyLocked() {
        if (locked) {
            showLockedState()
        } else {
            binding.ivLocked.visibility = View.INVISIBLE
        }
    }

    /**
     * Unlike the other two states, this one leaves the progress animation running.
     */
    private fun showLockedState() {
        val grayColor = ContextCompat.getColor(context, R.color.color_secondary_text)
        binding.apply {
            textTotpCode.text = LocalizedStrings.string(R.string.totp_code_locked)
            textTotpCode.setTextColor(grayColor)
            textTotpTime.text = ""
            ivLocked.visibility = View.VISIBLE
        }
    }

    private fun showInactiveState() {
        val grayColor = ContextCompat.getColor(context, R.color.color_secondary_text)
        binding.apply {
            textTotpCode.text = LocalizedStrings.string(R.string.totp_code_inactive)
            textTotpCode.setTextColor(grayColor)
            textTotpTime.text = ""
            textTotpTime.background = ContextCompat.getDrawable(context, R.drawable.circle_totp_gray)
            progressTotp.animation?.cancel()
            progressAnimator?.cancel()
            progressTotp.progress = progressTotp.max
            progressTotp.progressTintList = ColorStateList.valueOf(grayColor)
            ivLocked.visibility = View.INVISIBLE
        }
    }

    /**
     * Shows "000000" in gray with a full gray bar, after stopping any running drain.
     */
    private fun showPlaceholderCode() {
        val grayColor = ContextCompat.getColor(context, R.color.color_secondary_text)
        binding.apply {
            textTotpCode.text = "000000"
            textTotpCode.setTextColor(grayColor)
            textTotpTime.text = ""
            textTotpTime.background = ContextCompat.getDrawable(context, R.drawable.circle_totp_gray)
            progressTotp.animation?.cancel()
            progressAnimator?.cancel()
            progressTotp.progress = progressTotp.max
            progressTotp.progressTintList = ColorStateList.valueOf(grayColor)
            ivLocked.visibility = View.INVISIBLE
        }
    }

    private fun invokeOnClick(onClick: () -> Unit, view: View) {
        onClick.invoke()
    }

    private fun invokeOnLongClick(onLongClick: () -> Unit, view: View): Boolean {
        onLongClick.invoke()
        return true
    }

    /**
     * Both listeners sit on the code text only. Long clicks always report that they were handled.
     */
    fun setClickListeners(onClick: () -> Unit, onLongClick: () -> Unit) {
        binding.textTotpCode.apply {
            setOnClickListener { invokeOnClick(onClick, it) }
            setOnLongClickListener { invokeOnLongClick(onLongClick, it) }
        }
    }

    fun startCountdown(totp: Totp) {
        // takeIf yields null in edit or inactive mode, so the whole block is skipped.
        totp.takeIf { !editMode && !inactive }
            ?.apply {
                val remained = TimerManager.getRemainingMillis(interval)
                binding.progressTotp.run {
                    animation?.cancel()
                    progressAnimator?.cancel()
                    // The animation runs from the remaining milliseconds down to 0 over that same
                    // time. With setMaxProgressBarSec(30), which gives a max of 30000, and 12000
                    // ms remaining, the bar starts at 40% and empties in 12 s.
                    progressAnimator = ObjectAnimator.ofInt(this, "progress", remained.toInt(), 0).apply {
                        duration = remained
                        interpolator = LinearInterpolator()
                        start()
                    }
                }

                // When locked, the bar still drains, but the code text keeps its locked label.
                if (locked) return@apply
                binding.textTotpCode.text = code
            }
    }

    fun updateRemainingSeconds(totp: Totp) {
        totp.takeIf { !editMode && !inactive }
            ?.apply {
                // More than 5 seconds gives the normal or locked colors. At 5 seconds or fewer,
                // everything turns red whether or not the view is locked. For example, 6 is normal
                // and 5 is red.
                val remainedSeconds = TimerManager.getRemainingSeconds(interval)
                val grayColor = ContextCompat.getColor(context, R.color.color_secondary_text)
                val blackColor = ContextCompat.getColor(context, R.color.color_primary_text)
                val redColor = ContextCompat.getColor(context, R.color.color_red)
                binding.run {
                    if (remainedSeconds > 5) {
                        if (locked) {
                            textTotpCode.setTextColor(grayColor)
                            textTotpTime.background = ContextCompat.getDrawable(context, 2131230938)
                            progressTotp.progressTintList = ColorStateList.valueOf(
                                ContextCompat.getColor(context, R.color.totp_locked_color)
                            )
                        } else {
                            textTotpCode.setTextColor(blackColor)
                            textTotpTime.background = ContextCompat.getDrawable(context, 2131230939)
                            progressTotp.progressTintList = ColorStateList.valueOf(
                                ContextCompat.getColor(context, R.color.totp_unlocked_color)
                            )
                        }
                    } else {
                        textTotpTime.background = ContextCompat.getDrawable(context, 2131230936)
                        textTotpCode.setTextColor(redColor)
                        progressTotp.progressTintList = ColorStateList.valueOf(redColor)
                    }

                    // When locked, the colors above still update, but the number is not written,
                    // so the time text stays blank.
                    if (locked) return@apply

                    textTotpTime.text = remainedSeconds.toString()
                }
            }
    }

    fun setMaxProgressBarSec(maxProgressBarInterval: Int) {
        // Converts seconds to the millisecond scale used by startCountdown. For example, 30
        // becomes 30000.
        binding.progressTotp.max = maxProgressBarInterval.times(1000)
    }
}
