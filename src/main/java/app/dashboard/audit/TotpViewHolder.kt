/*
 * Renders one web or workstation TOTP dashboard row and redraws its countdown badge on each timer
 * tick. bind copies the item's hidden, enabled and interval values into fields. renderTotp then
 * draws the title and icon and calls renderCode and updateTimerBadge, which branch on those
 * fields. While the row is attached to a window, a coroutine feeds TimerManager.secondsSubject
 * emissions into updateTimerBadge. Taps and long presses become BasicDashboardIntent values passed
 * to executeIntent.
 */
package app.dashboard.audit

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.coroutineScope
import app.timer.TimerManager
import app.totp.convert.TotpType
import app.ui.binding.BasicDashboardTotpBinding
import app.ui.viewholder.CollapsibleViewHolder
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.common.localization.LocalizedStrings
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import secureauth.android.token.R

class TotpViewHolder(
    private val binding: BasicDashboardTotpBinding,
    private val executeIntent: (BasicDashboardIntent) -> Unit
) : CollapsibleViewHolder<BasicDashboardItem.WebTotp>(binding.root), LifecycleOwner {


    private val context = itemView.context
    /**
     * Countdown period taken from the item's interval in bind and handed to
     * TimerManager.getRemainingSeconds on every badge update; null until the first bind.
     */
    private var secondsLeft: Int? = null
    /**
     * Starts true and is overwritten by bind and renderCode; together with canUnlock it decides
     * the locked display and whether a tap asks to unlock.
     */
    private var totpsLocked = true
    private var canUnlock = false
    private var isInactive = false
    private var timerJob: Job? = null
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    private inner class TotpRefreshCollector : FlowCollector<String> {
        /**
         * The emitted string is ignored; each emission only triggers a badge redraw from the
         * current fields.
         */
        override suspend fun emit(value: String) {
            updateTimerBadge()
        }
    }

    init {
        binding.layoutGroup.contentDescription =
            LocalizedStrings.string(context.getString(R.string.totp_row_remove_btn_description))
        binding.textTitle.isSelected = true
        binding.textTitle.setSingleLine()
        // The collector runs in this holder's own LifecycleRegistry scope, only while the row is
        // attached to a window.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Cancelling first keeps a repeated attach from leaving two collectors that would
                // both redraw the badge.
                timerJob?.cancel()
                timerJob = lifecycle.coroutineScope.launch {
                    TimerManager.secondsSubject.asFlow().collect(TotpRefreshCollector())
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                timerJob?.cancel()
                timerJob = null
            }
        })
    }

    private fun onRowClick(view: View) {
        // Hidden rows ignore taps, though a long press is still sent.
        if (isInactive) return

        executeIntent(
            if (totpsLocked && canUnlock) {
                BasicDashboardIntent.UnlockTotps
            } else {
                BasicDashboardIntent.WebTotp.Clicked(adapterPosition)
            }
        )
    }

    private fun onRowLongClick(view: View): Boolean {
        executeIntent(BasicDashboardIntent.WebTotp.LongPressed(adapterPosition))
        // Returning true consumes the long press, so no click fires after it.
        return true
    }

    private fun renderTotp(totpItem: BasicDashboardItem.WebTotp) {
        val primaryAccentColor = ContextCompat.getColor(context, R.color.color_primary_accent)
        val secondaryTextColor = ContextCompat.getColor(context, R.color.color_secondary_text)
        val totp = totpItem.totp
        val serviceName = totp?.title ?: ""

        // The service name gets accent color and bold, and everything appended after it gets
        // secondary color; for the title Mail the spans cover 0 to 4 and 4 to the end.
        val title = SpannableStringBuilder(serviceName).apply {
            setSpan(
                ForegroundColorSpan(primaryAccentColor),
                0,
                serviceName.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(StyleSpan(Typeface.BOLD), 0, serviceName.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            append(" \u2022 ${totp?.account}")
            setSpan(
                ForegroundColorSpan(secondaryTextColor),
                serviceName.length,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        binding.textTitle.text = title
        // renderCode runs before updateTimerBadge because it refreshes isInactive and canUnlock,
        // which the badge logic branches on.
        renderCode(totpItem = totpItem, totpsLocked = totpsLocked)
        updateTimerBadge()
        // Workstation OS names match case-insensitively through uppercase, and an unknown or null
        // OS gets the generic icon; non-workstation rows get the world icon and leave visibility
        // unchanged.
        val imageRes = if (totp?.type == TotpType.WORKSTATION) {
            binding.lavImage.visibility = View.VISIBLE
            when (totp.workstationOs?.uppercase()) {
                "WINDOWS" -> ContextCompat.getDrawable(context, R.drawable.ic_cp_windows)
                "MACOS" -> ContextCompat.getDrawable(context, R.drawable.ic_cp_mac)
                else -> ContextCompat.getDrawable(context, R.drawable.ic_cp_others)
            }
        } else {
            ContextCompat.getDrawable(context, R.drawable.ic_world)
        }
        binding.lavImage.setImageDrawable(imageRes)
    }

    fun bind(expandableItem: BasicDashboardItem.WebTotp, totpsLocked: Boolean) {
        // These fields are set before renderTotp because renderCode and updateTimerBadge read them
        // rather than the item.
        this.totpsLocked = totpsLocked
        this.secondsLeft = expandableItem.totp?.interval
        isInactive = expandableItem.totp?.isHidden == true
        canUnlock = expandableItem.totp?.isEnabled == true

        renderTotp(expandableItem)
        val color = ContextCompat.getColor(context, R.color.color_primary_accent)
        binding.lavImage.apply {
            // BlendModeColorFilter exists only from API 29, so older devices get the PorterDuff
            // SRC_ATOP tint instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
            } else {
                setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }
        itemView.setOnClickListener { view: View ->
            onRowClick(view)
        }
        itemView.setOnLongClickListener { view ->
            onRowLongClick(view)
        }
    }

    /**
     * Public so a caller can refresh the code text and lock state without a full bind; it also
     * rewrites isInactive and canUnlock.
     */
    fun renderCode(totpItem: BasicDashboardItem.WebTotp, totpsLocked: Boolean) {
        this.totpsLocked = totpsLocked
        val totp = totpItem.totp
        isInactive = totp?.isHidden == true
        canUnlock = totp?.isEnabled == true

        // Branch order sets priority: a hidden item shows the inactive text even when locked and
        // enabled, and a missing code falls back to the not-available text.
        binding.textTotpCode.text = when {
            totp?.isHidden == true -> LocalizedStrings.string(context.getString(R.string.totp_code_inactive))
            totpsLocked && canUnlock -> LocalizedStrings.string(R.string.totp_code_locked)
            else -> totp?.code
                ?: LocalizedStrings.string(context.getString(R.string.workstations_row_currently_na))
        }
    }

    fun updateTimerBadge() {
        when {
            // The inactive branch leaves textTotpTime's text as set by a previous bind, only
            // changing its background.
            isInactive -> {
                binding.textTotpTime.background = ContextCompat.getDrawable(context, R.drawable.circle_totp_gray)
                binding.textTotpCode.setTextColor(ContextCompat.getColor(context, R.color.color_secondary_text))
                binding.ivLocked.visibility = View.GONE
            }

            // Locked rows show an empty teal badge with the lock icon instead of a countdown.
            canUnlock && totpsLocked -> {
                binding.textTotpTime.background = ContextCompat.getDrawable(context, R.drawable.circle_totp_teal)
                binding.textTotpTime.text = ""
                binding.ivLocked.visibility = View.VISIBLE
            }

            else -> {
                val remainingSeconds = TimerManager.getRemainingSeconds(secondsLeft)
                binding.textTotpTime.text = remainingSeconds.toString()
                binding.ivLocked.visibility = View.GONE

                // The test is strict: 6 seconds left keeps the teal badge and normal code color,
                // while 5 or fewer turns both red.
                if (remainingSeconds > 5) {
                    binding.textTotpTime.background = ContextCompat.getDrawable(context, R.drawable.circle_totp_teal)
                    binding.textTotpCode.setTextColor(ContextCompat.getColor(context, R.color.color_primary_text))
                } else {
                    binding.textTotpTime.background = ContextCompat.getDrawable(context, R.drawable.circle_totp_red)
                    binding.textTotpCode.setTextColor(ContextCompat.getColor(context, R.color.color_red))
                }
            }
        }
    }
}
