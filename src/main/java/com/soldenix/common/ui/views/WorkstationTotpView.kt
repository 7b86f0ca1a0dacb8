/*
 * Shows a workstation's offline code, found by the workstation's totpId in TotpManager.totpMap,
 * with a draining progress bar and a seconds counter. updateWorkstation restarts the drain and
 * shows the code, a tap-to-unlock prompt or a not-available state. updateRemainingColors is called
 * per tick and writes the seconds and colors. locked is a plain field with no setter, so changing
 * it only shows on the next update call.
 */
package com.soldenix.common.ui.views

import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.common.localization.LocalizedStrings
import app.ui.binding.WorkstationTotpViewBinding
import secureauth.android.token.R
import app.timer.TimerManager
import app.totp2.TotpManager

class WorkstationTotpView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    val binding: WorkstationTotpViewBinding by lazy {
        WorkstationTotpViewBinding.inflate(LayoutInflater.from(context), this, false)
    }

    var locked = false

    private var progressAnimator: Animator? = null

    /**
     * Resolved once at construction, so later locale changes are not picked up here.
     */
    private val offlineCodeText = LocalizedStrings.string(context.getString(R.string.workstation_row_offline_code))
    private val tapToUnlockText = LocalizedStrings.string(context.getString(R.string.workstations_tap_to_unlock))

    init {
        addView(binding.root)
        (binding.workstationTotpView as ViewGroup).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        progressAnimator?.cancel()
        binding.progressBar.run {
            clearAnimation()
            animation?.cancel()
            progress = 30000
        }
    }

    /**
     * Any running drain is cancelled first, so repeated calls never leave two animators driving
     * the bar.
     */
    fun updateWorkstation(workstation: WorkstationResponse) {
        binding.progressBar.animation?.cancel()
        progressAnimator?.cancel()

        val remained = TimerManager.getRemainingMillis()
        // The let block returns Unit, so showNotAvailable runs only when the map has no entry for
        // this totpId.
        TotpManager.totpMap
            .get(workstation.totpId())
            ?.let {
                // The drain animation starts even when the code is then hidden behind the
                // tap-to-unlock text.
                progressAnimator = ObjectAnimator
                    .ofInt(binding.progressBar, "progress", remained.toInt(), 0)
                    .apply {
                        interpolator = LinearInterpolator()
                        duration = remained
                        start()
                    }
                // Only an enabled code is hidden while locked. A locked but disabled entry falls
                // through and shows its code.
                if (locked && it.isEnabled) {
                    showTapToUnlock()
                    return@let
                }
                binding.descriptionText.text = offlineCodeText
                binding.codeText.text = it.code
            } ?: showNotAvailable()
    }

    fun updateRemainingColors(workstation: WorkstationResponse) {
        // With no entry, nothing changes, and the not-available look from updateWorkstation stays.
        TotpManager.totpMap
            .get(workstation.totpId())
            ?: return

        binding.apply {
            val seconds = TimerManager.getRemainingSeconds()
            timeText.text = seconds.toString()
            // More than 5 seconds keeps the code in the primary text color even when locked, and
            // only the badge and bar follow the locked state. At 5 seconds or fewer, everything
            // turns red.
            if (seconds > 5) {
                codeText.setTextColor(ContextCompat.getColor(context, R.color.color_primary_text))
                if (locked) {
                    timeText.background = ContextCompat.getDrawable(context, 2131230938)
                    progressBar.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.totp_locked_color))
                } else {
                    timeText.background = ContextCompat.getDrawable(context, 2131230939)
                    progressBar.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.totp_unlocked_color))
                }
            } else {
                timeText.background = ContextCompat.getDrawable(context, 2131230936)
                codeText.setTextColor(ContextCompat.getColor(context, R.color.color_red))
                progressBar.progressTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.color_red))
            }
        }
    }

    private fun showTapToUnlock() {
        binding.apply {
            descriptionText.text = tapToUnlockText
            codeText.text = LocalizedStrings.string(R.string.totp_code_locked)
        }
    }

    /**
     * Stops the drain and pins the bar full in gray, so a static message does not look like a
     * running countdown.
     */
    private fun showCode(textCode: String, textTime: String) {
        val grayColor = ContextCompat.getColor(context, R.color.color_secondary_text)
        binding.apply {
            codeText.run {
                text = textCode
                setTextColor(grayColor)
            }
            timeText.run {
                text = textTime
                background = ContextCompat.getDrawable(context, R.drawable.circle_totp_gray)
            }
            progressBar.animation?.cancel()
            progressAnimator?.cancel()
            progressBar.progress = progressBar.max
            progressBar.progressTintList = ColorStateList.valueOf(grayColor)
        }
    }

    private fun showNotAvailable() {
        val textCode = LocalizedStrings.string(context.getString(R.string.workstations_row_currently_na))
        // The time badge shows "0" next to the not-available text.
        showCode(textCode, "0")
    }
}
