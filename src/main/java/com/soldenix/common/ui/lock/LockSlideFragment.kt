/*
 * Drives the passcode entry screen: a title, a subtitle prompt chosen from passcodeType and
 * originalPasscodeType, and a row of dots that fills as characters are typed. Its caller pushes
 * input state in through onPasscodeTyped, onPasscodeChanged, onPasscodeMatched and
 * showMismatchAnimation, which swap dot drawables, dot tints and the subtitle. On every resume it
 * reads the lockout end time from AppPrefs and counts down once a second, showing the remaining
 * mm:ss in red and restoring the normal prompt at zero. Instances must come from create so the
 * lateinit types are set before onActivityCreated reads them; the types are saved as enum ordinals
 * and restored after recreation.
 */
package com.soldenix.common.ui.lock

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import app.ui.binding.CircleIndicatorBinding
import prefs.AppPrefs
import secureauth.android.token.R
import java.util.Date
import java.util.concurrent.TimeUnit

class LockSlideFragment : BaseFragment(R.layout.fragment_lock_slide) {

    /**
     * The binding is bound from the fragment view through the CircleIndicatorBinding bind
     * function, so it can only be used while that view exists.
     */
    private val binding by viewBinding(CircleIndicatorBinding::bind)

    /**
     * Assigned only by create or by restoring saved state; reading it before either throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var passcodeType: PasscodeFragment.PasscodeType
    /**
     * Lets CREATE and CONFIRM steps show different wording when they are reached from the CHANGE
     * flow.
     */
    private lateinit var originalPasscodeType: PasscodeFragment.PasscodeType

    /**
     * Kept so onPause and a restart of the countdown can cancel the previous timer.
     */
    private var lockoutTimer: CountDownTimer? = null

    /** Expected passcode length that determines dot count. */
    private var passcodeLength: Int = 8

    /**
     * Builds a new array of all ten dot views on each read; the index order is the on-screen order
     * that fillDots relies on.
     */
    private val dotViews: Array<AppCompatImageView>
        get() {
            binding.run {
                return arrayOf(
                    imageDot1,
                    imageDot2,
                    imageDot3,
                    imageDot4,
                    imageDot5,
                    imageDot6,
                    imageDot7,
                    imageDot8,
                    imageDot9,
                    imageDot10
                )
            }
        }

    private fun showAllDots() {
        // Only the first passcodeLength dots are made visible; the rest keep the visibility the
        // layout gives them.
        for (index in 0 until passcodeLength) {
            dotViews[index].visibility = View.VISIBLE
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs only on recreation; on first creation the values set by create are used.
        savedInstanceState?.let { bundle ->
            passcodeType = PasscodeFragment.PasscodeType.values()[bundle.getInt("STATE_PASSCODE_TYPE")]
            originalPasscodeType = PasscodeFragment.PasscodeType.values()[bundle.getInt("STATE_ORIGINAL_PASSCODE_TYPE")]
        }
        binding.textTitle.text = LocalizedStrings.string(getString(R.string.quick_access_screen_title))
        updatePrompt()
        showAllDots()
    }

    override fun onPause() {
        super.onPause()
        // Stops ticking while paused; onResume starts a new timer from the stored end time, so the
        // countdown still lines up with the clock.
        lockoutTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        startLockoutTimer()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("STATE_PASSCODE_TYPE", passcodeType.ordinal)
        outState.putInt("STATE_ORIGINAL_PASSCODE_TYPE", originalPasscodeType.ordinal)
        super.onSaveInstanceState(outState)
    }

    fun startLockoutTimer() {
        val currentDate = Date()
        // The stored value is an epoch time in milliseconds at which lockout ends.
        val lockoutDate = Date(AppPrefs.passcodeBruteForceDisabledUntil)

        // Example: an end time 90,000 ms after now gives a 90-second timer that ticks once per
        // second.
        if (lockoutDate.after(currentDate)) {
            // Cancelling first keeps two timers from writing to the subtitle at once.
            lockoutTimer?.cancel()

            val remainingTime = lockoutDate.time - currentDate.time
            lockoutTimer = object : CountDownTimer(remainingTime, DateUtils.SECOND_IN_MILLIS) {
                override fun onFinish() {
                    showLockoutMessage(0)
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Ticks are dropped while the fragment is not visible, but onFinish always
                    // writes the zero message.
                    if (isVisible) {
                        showLockoutMessage(millisUntilFinished)
                    }
                }
            }.also { timer -> timer.start() }
        } else {
            // With no lockout pending, the zero message immediately hands off to updatePrompt,
            // restoring the normal prompt.
            showLockoutMessage(0)
        }
    }

    /**
     * Updates the subtitle text and its color based on the current [passcodeType].
     */
    private fun updatePrompt() {
        // The color is reset here because the lockout and mismatch paths turn the subtitle red.
        binding.textSubtitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_placeholder))
        binding.textSubtitle.text = when (passcodeType) {
            PasscodeFragment.PasscodeType.CREATE -> {
                // A CREATE step inside the change flow asks for the new passcode rather than a
                // first passcode.
                if (originalPasscodeType == PasscodeFragment.PasscodeType.CHANGE)
                    LocalizedStrings.string(getString(R.string.passcode_please_enter_your_new_passcode))
                else
                    LocalizedStrings.string(getString(R.string.passcode_please_create_your_passcode))
            }
            PasscodeFragment.PasscodeType.CONFIRM -> {
                if (originalPasscodeType == PasscodeFragment.PasscodeType.CHANGE)
                    LocalizedStrings.string(getString(R.string.passcode_please_confirm_passcode))
                else
                    LocalizedStrings.string(getString(R.string.passcode_please_confirm_new_passcode))
            }
            PasscodeFragment.PasscodeType.UNLOCK -> LocalizedStrings.string(getString(R.string.passcode_please_enter_your_passcode))
            PasscodeFragment.PasscodeType.REMOVE -> LocalizedStrings.string(getString(R.string.passcode_please_enter_your_passcode))
            PasscodeFragment.PasscodeType.CHANGE -> LocalizedStrings.string(getString(R.string.passcode_please_enter_your_current_passcode))
        }
    }

    /**
     * Sets the tint color for all the [dotViews].
     */
    private fun tintDots(@ColorRes color: Int) {
        // Does nothing when the fragment is detached and has no context.
        context?.let { context ->
            dotViews.forEach { dot ->
                dot.backgroundTintList = ContextCompat.getColorStateList(context, color)
                dot.invalidate()
            }
        }
    }

    /**
     * Fills in the [dotViews] depending on how much of the [typedPin] has been entered.
     */
    private fun fillDots(typedPin: String) {
        context?.let { context ->
            val dotIcon = ContextCompat.getDrawable(context, R.drawable.ic_dot_fill_vector)
            val emptyIcon = ContextCompat.getDrawable(context, R.drawable.ic_dot_empty_vector)

            // Every dot is cleared first so that deleting characters empties the trailing dots.
            dotViews.forEach { dot ->
                dot.background = emptyIcon
            }
            // Character i fills dot i; for example, "123" fills the first three dots.
            typedPin.indices.forEach { index ->
                dotViews[index].background = dotIcon
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showLockoutMessage(milliseconds: Long) {
        // Example: 125,000 ms gives toMinutes 2, shown as "02", and toSeconds 125 % 60 = 5, shown
        // as "05", so the text ends in "02:05".
        val minutes = String.format("%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds))
        val seconds = String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(milliseconds) % 60)

        binding.textSubtitle.text = LocalizedStrings.string(R.string.quick_access_too_many_attemps_please_wait) + "\n$minutes:$seconds"
        binding.textSubtitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_red))

        // At zero, the lockout text and red color are replaced by the normal prompt.
        if (minutes == "00" && seconds == "00") {
            updatePrompt()
        }
    }

    /**
     * Shows the mismatch text in red and shakes the content layout; the dots turn red when the
     * animation starts, and when it ends the prompt and placeholder tint are restored before the
     * caller's callback runs.
     */
    fun showMismatchAnimation(onAnimationFinished: () -> Unit) {
        binding.textSubtitle.text = LocalizedStrings.string(getString(R.string.passcode_do_not_match))
        binding.textSubtitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_red))

        val shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake)
        val animationListener = object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                updatePrompt()
                tintDots(R.color.color_placeholder)
                onAnimationFinished.invoke()
            }

            override fun onAnimationStart(animation: Animation?) {
                tintDots(R.color.color_red)
            }
        }
        shakeAnimation.setAnimationListener(animationListener)

        binding.contentLayout.animation = shakeAnimation
        shakeAnimation.start()
    }

    /**
     * Unlike onPasscodeTyped, this also resets the tint to the placeholder color, clearing red or
     * green left from earlier feedback.
     */
    fun onPasscodeChanged(typedPasscode: String) {
        fillDots(typedPasscode)
        tintDots(R.color.color_placeholder)
    }

    fun onPasscodeTyped(typedPasscode: String) {
        fillDots(typedPasscode)
    }

    fun onPasscodeMatched() {
        tintDots(R.color.color_primary_green)
    }

    companion object {
        /**
         * The fields are set directly on the new instance; only the two types are written out
         * later by onSaveInstanceState.
         */
        fun create(
            passcodeType: PasscodeFragment.PasscodeType,
            originalPasscodeType: PasscodeFragment.PasscodeType,
            passcodeLength: Int,
        ): LockSlideFragment = LockSlideFragment().apply {
            this.originalPasscodeType = originalPasscodeType
            this.passcodeType = passcodeType
            this.passcodeLength = passcodeLength
        }
    }
}
