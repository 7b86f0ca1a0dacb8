/*
 * Renders one workstation row of the dashboard: an icon chosen from the operating system, a styled
 * title of name and username, a TOTP code or placeholder text, and a countdown badge. The holder
 * is its own LifecycleOwner, and while its view is attached it collects the shared TimerManager
 * seconds stream and calls refreshCode on each emission. bind stores the lock flag and TOTP
 * interval before bindWorkstation enables or disables the countdown view, which refreshCode checks
 * before drawing. Clicks and long presses become BasicDashboardIntent values passed to
 * executeIntent.
 */
package app.dashboard.audit

import android.annotation.SuppressLint
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.coroutineScope
import app.account.LockStatus
import app.timer.TimerManager
import app.ui.binding.BasicDashboardTotpBinding
import app.ui.viewholder.CollapsibleViewHolder
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.common.localization.LocalizedStrings
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import secureauth.android.token.R
import java.util.Locale

class WorkstationViewHolder(
    private val binding: BasicDashboardTotpBinding,
    private val executeIntent: (BasicDashboardIntent) -> Unit
) : CollapsibleViewHolder<BasicDashboardItem.Workstation>(binding.root), LifecycleOwner {

    private val context = itemView.context
    private val accentColor  = ContextCompat.getColor(context, R.color.color_primary_accent)
    private val redColor =  ContextCompat.getColor(this.context, R.color.color_red)
    private val whiteColor =  ContextCompat.getColor(this.context, R.color.color_white)
    private val secondaryTextColor =  ContextCompat.getColor(this.context, R.color.color_secondary_text)
    /**
     * TOTP interval of the bound item, null when it has no TOTP; passed to
     * TimerManager.getRemainingSeconds on every refresh.
     */
    private var timeLeft: Int? = null
    /**
     * Starts true and is replaced by bind and updateStatus; onRowClick reads it to decide whether
     * a click asks for an unlock.
     */
    private var totpsLocked: Boolean = true
    /**
     * Backs lifecycle, whose coroutineScope runs the timer collection.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Kept so the collection can be cancelled on detach, or before a new one starts on reattach.
     */
    private var timerJob: Job? = null

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    init {
        binding.layoutGroup.contentDescription =
            LocalizedStrings.string(context.getString(R.string.totp_row_remove_btn_description))
        binding.textTitle.isSelected = true
        binding.textTitle.setSingleLine()
        // Re-renders the countdown on every emission of the shared timer. The collection runs
        // while this holder's view is attached to the window.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Cancelling any earlier job first leaves at most one collector per holder when
                // attach fires again.
                timerJob?.cancel()
                timerJob = lifecycle.coroutineScope.launch {
                    TimerManager.secondsSubject.asFlow().collect {
                        refreshCode()
                    }
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                timerJob?.cancel()
                timerJob = null
            }
        })
    }

    private fun onRowClick(item: BasicDashboardItem.Workstation, view: View) {
        // A click while locked on a row with an enabled TOTP only requests an unlock; otherwise
        // the click is reported with the adapter position.
        if (totpsLocked && item.totp?.isEnabled == true) {
            executeIntent(BasicDashboardIntent.UnlockTotps)
            return
        }
        executeIntent(BasicDashboardIntent.Workstation.Clicked(adapterPosition))
    }

    private fun onRowLongClick(view: View): Boolean {
        executeIntent(BasicDashboardIntent.Workstation.LongPressed(adapterPosition))
        // Returning true marks the long press as consumed.
        return true
    }

    /**
     * Apply alert style on the OTP time text when the workstation has no TOTP.
     */
    private fun applyAlertStyle() {
        binding.textTotpTime.background = ContextCompat.getDrawable(context, R.drawable.circle_top_alert)
        binding.textTotpCode.setTextColor(whiteColor)
    }

    @SuppressLint("DefaultLocale")
    private fun bindWorkstation(item:BasicDashboardItem.Workstation){
        val workstation = item.workstation
        // A workstation with no name is shown with an empty name.
        val workstationName = workstation.name ?: ""

        // Locale.ROOT keeps the uppercase match independent of the device language, so "macOS"
        // matches "MACOS"; a null or unknown value gets the generic icon.
        val drawable = when (workstation.operatingSystem?.uppercase(Locale.ROOT)) {
            ("WINDOWS") -> ContextCompat.getDrawable(this.context, R.drawable.ic_cp_windows)
            ("MACOS") -> ContextCompat.getDrawable(this.context, R.drawable.ic_cp_mac)
            else -> ContextCompat.getDrawable(this.context, R.drawable.ic_cp_others)
        }
        binding.lavImage.setImageDrawable(drawable)

        val spannableString = SpannableStringBuilder(workstationName)
        // The name range gets the accent color and bold, and the appended part gets the secondary
        // color from the name's end. For example, name "PC1" and username "bob" give "PC1 • bob",
        // with 0..3 in accent bold and 3..9 in secondary.
        spannableString.setSpan(
                ForegroundColorSpan(accentColor), 0,
                workstationName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
                StyleSpan(Typeface.BOLD), 0,
                workstationName.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val subText = " \u2022 ${workstation.username}"
        spannableString.append(subText)
        spannableString.setSpan(
                ForegroundColorSpan(secondaryTextColor), workstationName.length,
                spannableString.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        binding.textTitle.text = spannableString



        // Enabling textTotpTime is what lets refreshCode draw the countdown; without a TOTP it
        // stays disabled and takes the alert style.
        item.totp?.let {
            binding.textTotpTime.isEnabled = true
            updateLed(workstation.sessionState)
            refreshCode()
        } ?: run {
            binding.textTotpTime.isEnabled = false
            applyAlertStyle()
        }

        // Runs last so the code text matches the current lock state.
        updateStatus(item, totpsLocked)
    }

    private fun updateLed(workstationState: LockStatus?){
        // The LED shows only for UNLOCKED; null or any other state hides it.
        binding.ivWsLed.visibility = if(workstationState == LockStatus.UNLOCKED) View.VISIBLE else View.GONE
    }

    /**
     * Binds workstation details
     */
    fun bind(item:BasicDashboardItem.Workstation, totpsLocked: Boolean) {
        this.totpsLocked = totpsLocked
        // Set before bindWorkstation because its refreshCode call reads timeLeft.
        timeLeft = item.totp?.interval
        bindWorkstation(item)
        // Both branches tint the icon with the accent color in SRC_ATOP mode; the BlendMode API is
        // used from Android Q on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.lavImage.colorFilter = BlendModeColorFilter(accentColor, BlendMode.SRC_ATOP)
        } else {
            @Suppress("DEPRECATION")
            binding.lavImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP)
        }
        // Listeners are set again on each bind so they capture the item now shown.
        itemView.setOnClickListener { view -> onRowClick(item, view) }
        itemView.setOnLongClickListener { view -> onRowLongClick(view) }
    }

    /**
     * Updates TOTP code or text with [R.string.totp_code_locked]
     */
    fun updateStatus(totpItem:BasicDashboardItem.Workstation, totpsLocked: Boolean) {
        this.totpsLocked = totpsLocked
        // Locked with an enabled TOTP shows the locked text; otherwise the code is shown, and when
        // there is no TOTP or no code, the "currently not available" text is shown. A disabled
        // TOTP shows its code even while locked.
        binding.textTotpCode.text =
            if (totpsLocked && totpItem.totp?.isEnabled == true) LocalizedStrings.string(R.string.totp_code_locked)
            else totpItem.totp?.code ?: LocalizedStrings.string(context.getString(R.string.workstations_row_currently_na))
    }

    /**
     * Updates the [binding.textTotpTime] with the remaining seconds; while more than 5 seconds
     * remain its background is [R.drawable.circle_top], otherwise [R.drawable.circle_top_red].
     */
    fun refreshCode() {
        // Rows without a TOTP keep their alert style and are not redrawn by timer ticks.
        if (!binding.textTotpTime.isEnabled) {
            return
        }
        val time = TimerManager.getRemainingSeconds(timeLeft)
        binding.textTotpTime.text = time.toString()
        // More than five seconds is drawn normally, so 6 is normal and 5 turns the badge and code
        // red.
        if ( time > 5) {
            binding.textTotpTime.background = ContextCompat.getDrawable(this.context, R.drawable.circle_top)
            binding.textTotpCode.setTextColor(ContextCompat.getColor(this.context, R.color.color_primary_text))
        } else {
            binding.textTotpTime.background = ContextCompat.getDrawable(this.context, R.drawable.circle_top_red)
            binding.textTotpCode.setTextColor(redColor)
        }
    }
}
