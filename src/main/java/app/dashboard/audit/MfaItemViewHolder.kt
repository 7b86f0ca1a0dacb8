/*
 * Renders one MFA audit-log entry in a collapsible dashboard list and sends user actions out as
 * BasicDashboardIntent.Mfa values through executeIntent. bindView converts the item's audit log
 * into a TransactionLogModel according to its log type, then styles the row. Pending requests get
 * a looping Lottie animation, a countdown and optional accept and decline buttons, while every
 * other status gets a static drawable and restored default styling. bindTime repeats only the date
 * conversion, so the relative timestamp can be refreshed without a full rebind. Accept and decline
 * share one DelayedAction.
 */
package app.dashboard.audit

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import app.account.AuthMethod2
import app.encoding.DateUtils2
import app.totp.convert.StatusLocalizer
import app.totp.convert.TransactionStatus
import app.totp.convert.parseOrDefault
import app.ui.binding.DashboardMfaItemBinding
import app.ui.viewholder.CollapsibleViewHolder
import app.util.delay.DelayedAction
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.transaction.TransactionLogModel
import com.soldenix.common.ui.transaction.toSaTransactionLog
import com.soldenix.common.ui.transaction.toTfaTransactionLog
import com.airbnb.lottie.LottieProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import secureauth.android.token.R
import java.util.Locale
import text.spans.isSymbolOrSpan
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo

/**
 * throttleMfaTransaction defaults to a new DelayedAction, so each holder gets its own instance
 * unless one is passed in.
 */
class MfaItemViewHolder(
    private val binding: DashboardMfaItemBinding,
    val executeIntent: (BasicDashboardIntent.Mfa) -> Unit,
    private val throttleMfaTransaction: DelayedAction = DelayedAction()
) :
    CollapsibleViewHolder<BasicDashboardItem.Mfa>(binding.root) {
    private val context = itemView.context
    /**
     * Captured from the freshly inflated layout before any bind, so the non-pending branch can
     * undo the pending background and date color on a reused holder.
     */
    private val defaultLayoutGroupBackground = binding.layoutGroup.background
    private val defaultDateTextColors = binding.tvDate.textColors

    /**
     * Labels and listeners don't depend on the bound item, so they are set once per holder rather
     * than on every bind.
     */
    init {
        binding.btnAuthenticate.text = LocalizedStrings.string(R.string.mfa_accept)
        binding.btnAuthenticate.setOnClickListener { onAcceptClicked(it) }
        binding.btnDismiss.text = LocalizedStrings.string(R.string.fido_row_dismiss)
        binding.btnDismiss.setOnClickListener { onDeclineClicked(it) }
    }

    @SuppressLint("SetTextI18n")
    fun bindView(expandableItem: BasicDashboardItem.Mfa) {
        // Only SA, SA_MSG and TFA logs produce a model. Any other type returns early and leaves
        // the views unchanged.
        val type = AuditLogType.from(expandableItem.auditLog.logType)
        val tL = when (type) {
            AuditLogType.SA, AuditLogType.SA_MSG -> expandableItem.auditLog.toSaTransactionLog(context)
            AuditLogType.TFA -> expandableItem.auditLog.toTfaTransactionLog(context)
            else -> null
        } ?: return

        // Replaced on every bind, so a tap uses the model from this bind.
        itemView.setOnClickListener { view -> onOpenClicked(tL, view) }
        // Reset to a baseline on each bind because holders are reused; the status branches below
        // switch views back on as needed.
        binding.timerCountdown.visibility = View.GONE
        binding.vStatusDivider.visibility = View.VISIBLE
        binding.clButtons.visibility = View.GONE

        val finalStatus: String
        val status = tL.status.parseOrDefault()
        // Starts as the approved color and only the pending branch changes it, so every
        // non-pending status is drawn in the approved color.
        var finalStatusColor = ContextCompat.getColor(context, R.color.color_status_approved)
        when (status) {
            TransactionStatus.PENDING -> {
                finalStatus = LocalizedStrings.string(R.string.mfa_request_pending)
                // showButtons chooses between two pending looks. With it set, the background is
                // transparent and the color is the accent color. Without it, the row gets a
                // bordered background, and the toggle icon and date are tinted white.
                if (expandableItem.showButtons) {
                    binding.layoutGroup.setBackgroundResource(R.color.color_transparent)
                    finalStatusColor = ContextCompat.getColor(context, R.color.color_primary_accent)
                    binding.ivToggleTow.visibility = View.GONE
                    binding.timerCountdown.visibility = View.VISIBLE
                    binding.ivToggleTow.backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.color_primary_accent)
                } else {
                    binding.layoutGroup.setBackgroundResource(R.drawable.shape_transaction_pending_border)
                    finalStatusColor = ContextCompat.getColor(context, R.color.color_white)
                    binding.ivToggleTow.visibility = View.VISIBLE
                    binding.timerCountdown.visibility = View.GONE
                    binding.ivToggleTow.backgroundTintList =
                        ContextCompat.getColorStateList(context, R.color.color_white)
                    binding.tvDate.setTextColor(finalStatusColor)
                }

                // When the countdown finishes, it sends the Expire intent.
                binding.timerCountdown.bind(tL) { executeIntent(BasicDashboardIntent.Mfa.Expire) }
                binding.tvChildTitle.visibility = View.VISIBLE
                binding.timerCountdown.visibility = View.VISIBLE
                binding.layoutChild.visibility = if (expandableItem.showButtons) View.VISIBLE else View.GONE
                // Focus text is shown only for passcode pushes, and the branch below hides it
                // again when the passcode is null or blank.
                binding.tvFocusText.visibility = if (tL.pushKind == AuthMethod2.PCODE) View.VISIBLE else View.GONE

                when (tL.pushKind) {
                    AuthMethod2.PCODE -> {
                        binding.vStatusDivider.visibility = View.VISIBLE
                        binding.clButtons.visibility = View.GONE
                        if (!tL.passcode.isNullOrBlank()) binding.tvFocusText.text = tL.passcode
                        else binding.tvFocusText.visibility = View.GONE
                    }
                    AuthMethod2.SPAN, AuthMethod2.SYMBOL -> {
                        binding.vStatusDivider.visibility = View.VISIBLE
                        binding.clButtons.visibility = View.GONE
                        binding.tvChildSubtitle.text = tL.message
                    }
                    else -> {
                        binding.tvChildSubtitle.text = tL.message
                        // Buttons appear only in this case, and only when showButtons is set and
                        // the model does not ask to hide actions.
                        binding.clButtons.visibility = if (expandableItem.showButtons && !tL.hideActions) View.VISIBLE else View.GONE
                    }
                }

                // KeyPath "**" matches every layer, so the whole animation is tinted with the
                // status color as it stands at this point.
                binding.lavImage.addValueCallback(
                    KeyPath("**"), LottieProperty.COLOR_FILTER
                ) { b -> finalStatusColor.createColorFilter(b) }

                binding.lavImage.setAnimation(R.raw.pending_animation)
                binding.lavImage.repeatCount = ValueAnimator.INFINITE
                binding.lavImage.playAnimation()
            }
            else -> {
                binding.layoutGroup.background = defaultLayoutGroupBackground
                binding.tvDate.setTextColor(defaultDateTextColors)
                binding.tvChildTitle.visibility = View.GONE
                finalStatus = (StatusLocalizer.getTransactionStatusText(tL.status))
                // BlendModeColorFilter needs API 29 (Q). Older devices use the PorterDuff overload
                // with the same SRC_ATOP mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    binding.lavImage.colorFilter = BlendModeColorFilter(finalStatusColor, BlendMode.SRC_ATOP)
                } else {
                    binding.lavImage.setColorFilter(finalStatusColor, PorterDuff.Mode.SRC_ATOP)
                }
                binding.lavImage.setImageDrawable(tL.logDrawable)
            }
        }

        val now = System.currentTimeMillis()
        // If the model has no creation time, neither the title nor the date is updated.
        tL.createdAt?.toEpochMillis()?.let {
            val time = DateUtils2.formatMillis(it, "h:mm a")
            DateUtils2.formatMillis(it, "dd MMM YYYY")
            val str = tL.application.uppercase(Locale.ROOT)
            // Both spans are set before the append, and with SPAN_INCLUSIVE_EXCLUSIVE the appended
            // text falls outside them. For application "vpn" and type "login", the text is "VPN •
            // LOGIN": indices 0 to 3 are bold in the status color, and 3 to 11 take the secondary
            // color.
            val title = SpannableStringBuilder(str).apply {
                setSpan(ForegroundColorSpan(finalStatusColor), 0, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                setSpan(StyleSpan(Typeface.BOLD), 0, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                append(" • ${tL.type?.uppercase(Locale.ROOT)}")
                val color =
                    if (status == TransactionStatus.PENDING) ContextCompat.getColor(context, R.color.color_secondary_text_pending)
                    else ContextCompat.getColor(context, R.color.color_secondary_text)
                setSpan(ForegroundColorSpan(color), tL.application.length, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }

            binding.tvTitle.text = title

            // Same-day times are shown as relative time with second granularity. Older ones use
            // day granularity, followed by the transaction_row_at string and the time formatted as
            // h:mm a.
            val relativeDate = if (DateUtils.isToday(it)) {
                DateUtils.getRelativeTimeSpanString(it, now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
                    .toString()
            } else {
                "${
                    DateUtils.getRelativeTimeSpanString(
                        it, now, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE
                    )
                } ${LocalizedStrings.string(R.string.transaction_row_at)} $time"
            }
            binding.tvDate.text = relativeDate
        }

        // The divider and child title always take the final status color, whichever branch ran.
        binding.vStatusDivider.setBackgroundColor(finalStatusColor)
        val childTitle = SpannableStringBuilder(finalStatus).apply {
            setSpan(ForegroundColorSpan(finalStatusColor), 0, finalStatus.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        binding.tvChildTitle.text = childTitle

        // Runs after the pending branch and overwrites the subtitle set there. Only SA_MSG also
        // sets visibility, hiding the subtitle when the message is null or blank.
        when(type){
            AuditLogType.SA -> {
                binding.tvChildSubtitle.text = tL.message
            }
            AuditLogType.SA_MSG -> {
                binding.tvChildSubtitle.apply {
                    visibility = if(tL.message.isNullOrBlank()) View.GONE else View.VISIBLE
                    text = tL.message
                }
            }
            else -> {
                binding.tvChildSubtitle.text = tL.message
            }
        }

        // The location is read straight from the raw audit log, not from the converted model.
        if (expandableItem.auditLog.location.isNullOrBlank()) {
            binding.tvChildLocation.visibility = View.GONE
        } else {
            binding.tvChildLocation.text = expandableItem.auditLog.location
            binding.tvChildLocation.visibility = View.VISIBLE
        }

        val outOfBand = tL.outOfBandMethodName
        binding.textOutOfBand.visibility = if (outOfBand.isNullOrBlank()) View.GONE else View.VISIBLE
        // A null name becomes an empty string, so a reused row never keeps an earlier name.
        binding.textOutOfBand.text = outOfBand ?: ""

        binding.tvChildFooter.text = "Fido Push via Its'Me App"
        binding.badgeWasNotMe.visibility = if (tL.wasNotMe) View.VISIBLE else View.GONE
    }

    /**
     * Only span or symbol push kinds open the item. A null pushKind and every other kind do
     * nothing on tap.
     */
    private fun onOpenClicked(auditLogMfa: TransactionLogModel, view: View) {
        when {
            auditLogMfa.pushKind?.isSymbolOrSpan() == true -> executeIntent(BasicDashboardIntent.Mfa.Open(bindingAdapterPosition))
            else -> {}
        }
    }

    /**
     * Repeats the type-based conversion and rewrites only tvDate, using the same relative-date
     * rules as bindView. Styling and the title are left untouched.
     */
    fun bindTime(expandableItem: BasicDashboardItem.Mfa) {
        val tL = when (AuditLogType.from(expandableItem.auditLog.logType)) {
            AuditLogType.SA, AuditLogType.SA_MSG -> expandableItem.auditLog.toSaTransactionLog(context)
            AuditLogType.TFA -> expandableItem.auditLog.toTfaTransactionLog(context)
            else -> null
        } ?: return

        val now = System.currentTimeMillis()
        tL.createdAt?.toEpochMillis()?.let {
            val time = DateUtils2.formatMillis(it, "h:mm a")

            val relativeDate = if (DateUtils.isToday(it)) {
                DateUtils.getRelativeTimeSpanString(it, now, DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE)
                    .toString()
            } else {
                "${
                    DateUtils.getRelativeTimeSpanString(
                        it, now, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE
                    )
                } ${LocalizedStrings.string(R.string.transaction_row_at)} $time"
            }
            binding.tvDate.text = relativeDate
        }
    }

    /**
     * Ignores the frame info and returns a SRC_ATOP filter of the receiver color for every frame.
     */
    private fun Int.createColorFilter(b: LottieFrameInfo<ColorFilter>): ColorFilter {
        return PorterDuffColorFilter(this, PorterDuff.Mode.SRC_ATOP)
    }

    /**
     * bindingAdapterPosition is read inside the block, so it is the position when the delayed
     * action runs. It can be RecyclerView.NO_POSITION if the holder was unbound by then.
     */
    private fun onAcceptClicked(view: View) {
        throttleMfaTransaction.launchAfterDelay(
            coroutineScope = CoroutineScope(Dispatchers.Main)
        ) { executeIntent(BasicDashboardIntent.Mfa.Approve(bindingAdapterPosition)) }
    }

    /**
     * Uses the same DelayedAction as accept, so both buttons go through one instance. A new
     * main-thread scope is created on each click.
     */
    private fun onDeclineClicked(view: View) {
        throttleMfaTransaction.launchAfterDelay(
            coroutineScope = CoroutineScope(Dispatchers.Main)
        ) { executeIntent(BasicDashboardIntent.Mfa.Decline(bindingAdapterPosition)) }
    }
}
