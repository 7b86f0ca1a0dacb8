/*
 * Binds one audit log entry into a reusable, expandable list row. bindExpandable forwards only
 * AuditLogResponse items to updateRow, which is the single entry point. updateRow first cancels
 * any re-bind this holder had posted, sets the expand or collapse toggle, and resets the offline
 * icon and date styling. It then hands off by log type to bindTfaRow, bindWorkstationRow or
 * bindDefaultRow, and finally fills the location and child visibility. Pending rows post updateRow
 * on the per-holder handler for their expiry time, so the row redraws itself once the pending
 * window ends.
 */
package app.banner

import android.annotation.SuppressLint
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.ui.transaction.toSaTransactionLog
import com.soldenix.common.ui.transaction.toTfaTransactionLog
import app.account.AuthMethod
import app.account.AuthMethod2
import app.audit2.displayAppName
import app.audit2.resolveAppIcon
import app.encoding.DateUtils2
import app.totp.convert.StatusLocalizer
import app.totp.convert.TransactionStatus
import app.totp.convert.parseOrDefault
import app.ui.binding.TransactionItemBinding
import secureauth.android.token.R
import java.util.Locale

/**
 * Each bind overwrites the shared views (toggle, background, icon tint, texts, tags) that an
 * earlier item may have changed, because the same holder and binding serve many items in turn.
 */
class AuditLogRowHolder(private val binding: TransactionItemBinding) :
    ExpandableViewHolder(binding) {

    /**
     * The context comes from the row view and is used for every colour, drawable and string lookup
     * below.
     */
    private val context = itemView.context

    companion object {
        /**
         * A single animation lives in the companion and is shared by every holder. It pulses
         * opacity from 70% to full over 500 ms after a 20 ms offset, then reverses, and repeats
         * without end until a view's animation is cleared.
         */
        private val fadeAnimation = AlphaAnimation(0.7f, 1.0f).apply {
            duration = 500L
            startOffset = 20L
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
    }

    /**
     * The handler is created on the main looper at the first schedule and reused after that. It is
     * the only place expiry re-binds are posted, so one removeCallbacksAndMessages(null) call
     * cancels all of them.
     */
    private var handler: Handler? = null
    /**
     * The date subtitle's colours are captured at construction so updateRow can restore them after
     * a pending bind has tinted the date.
     */
    private val dateTextColors = binding.group.textSubtitleDate.textColors

    init {
        // A TextView scrolls a marquee ellipsis only while it is selected, so the title is marked
        // selected and kept to a single line.
        binding.group.textTitle.apply {
            isSelected = true
            setSingleLine()
        }
    }

    override fun bindExpandable(expandableItem: ExpandableItem<*>) {
        super.bindExpandable(expandableItem)
        // The `is` check on the item guards the unchecked cast. Items of any other type get only
        // the base class binding.
        if (expandableItem.item is AuditLogResponse) {
            updateRow(expandableItem as ExpandableItem<AuditLogResponse>)
        }
    }

    @SuppressLint("SetTextI18n", "DefaultLocale")
    fun updateRow(expandableItem: ExpandableItem<AuditLogResponse>) {
        // Cancels any expiry re-bind posted for the previous item, so it cannot redraw this holder
        // with stale data. Pending rows post a new one during this bind.
        handler?.removeCallbacksAndMessages(null)
        // The toggle shows minus when expanded and plus when collapsed. Both pending branches
        // later replace it with a white arrow.
        if (expandableItem.expanded) {
            binding.group.ivToggleRow.apply {
                background = ContextCompat.getDrawable(context, R.drawable.ic_remove_black_24dp)
                contentDescription = LocalizedStrings.string(
                    context.getString(R.string.transaction_row_collapse_description)
                )
            }
        } else {
            binding.group.ivToggleRow.apply {
                background = ContextCompat.getDrawable(context, R.drawable.ic_add_black_24dp)
                contentDescription = LocalizedStrings.string(
                    context.getString(R.string.transaction_row_expand_description)
                )
            }
        }

        // from returns null for an unmapped code. The method then stops after the toggle, leaving
        // content, location and child visibility unchanged.
        val logType = AuditLogType.from(expandableItem.item.logType) ?: return
        // Only workstation rows show the offline icon; the workstation path sets it again.
        binding.group.ivOffline.visibility = View.GONE
        // Only pending rows pulse their date in the pending colour; the pending path sets it again.
        binding.group.textSubtitleDate.apply {
            clearAnimation()
            setTextColor(dateTextColors)
        }
        // SA and TFA share bindTfaRow, which picks its own converter. The three message-style
        // types share bindDefaultRow, which receives logType to choose its status line. Any other
        // mapped type returns here, so the location and child visibility below are skipped as
        // well.
        when (logType) {
            AuditLogType.SA,
            AuditLogType.TFA,
            -> bindTfaRow(expandableItem)

            AuditLogType.WORKSTATION -> bindWorkstationRow(expandableItem.item)

            AuditLogType.SA_MSG,
            AuditLogType.CONTINUOUS_AUTHENTICATION,
            AuditLogType.RISK_EVAL_LOG,
            -> bindDefaultRow(expandableItem, logType)

            else -> return
        }

        // A null or blank location hides the text but keeps its space, because INVISIBLE is used
        // rather than GONE.
        if (expandableItem.item.location.isNullOrBlank()) {
            binding.child.locationText.visibility = View.INVISIBLE
        } else {
            binding.child.locationText.apply {
                text = expandableItem.item.location.toString()
                visibility = View.VISIBLE
            }
        }
        // The child section follows the item's expanded flag and is set only after the
        // type-specific binder has filled it.
        super.setChildVisibility(expandableItem.expanded)
    }

    private fun bindTfaRow(expandableItem: ExpandableItem<AuditLogResponse>) {
        // The type is read again from the item. Only TFA and SA have converters, and a null
        // conversion returns without updating the row's content.
        val logType = AuditLogType.from(expandableItem.item.logType)
        val transactionLog = when (logType) {
            AuditLogType.TFA -> expandableItem.item.toTfaTransactionLog(context) ?: return
            AuditLogType.SA -> expandableItem.item.toSaTransactionLog(context) ?: return
            else -> return
        }

        // A status string that cannot be parsed falls back to EXPIRED, so every later branch sees
        // a known status.
        val itemStatus = transactionLog.status.parseOrDefault(TransactionStatus.EXPIRED)

        // The label is stored as the enum name, for example "APPROVED". bindDefaultRow writes the
        // same kind of string.
        expandableItem.label = itemStatus.name

        // Set background shape
        binding.root.setBackgroundResource(R.drawable.shape_primary_surface_border5)
        // One colour, chosen from the status, is reused for the accent bar, icon tint, application
        // span, status text and MFA tag. PENDING uses white and also swaps in the white arrow
        // toggle and the pending border.
        val color = when (itemStatus) {
            TransactionStatus.APPROVED -> {
                ContextCompat.getColor(context, R.color.color_secondary_green)
            }

            TransactionStatus.REJECTED -> {
                ContextCompat.getColor(context, R.color.color_red)
            }

            TransactionStatus.EXPIRED -> {
                ContextCompat.getColor(context, R.color.color_status_expired)
            }

            TransactionStatus.PENDING -> {
                ContextCompat.getColor(context, R.color.color_white).also { color ->
                    binding.group.ivToggleRow.apply {
                        background =
                            ContextCompat.getDrawable(context, R.drawable.ic_arrow_right)?.apply {
                                setTint(
                                    ContextCompat.getColor(context, R.color.color_white)
                                )
                            }
                    }
                    binding.root.setBackgroundResource(R.drawable.shape_transaction_pending_border)
                }
            }

            TransactionStatus.AUDIT_LOG -> {
                ContextCompat.getColor(context, R.color.color_status_audit_log)
            }
        }

        binding.child.accentBar.setBackgroundColor(color)

        // Set image status icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.group.lavImage.colorFilter =
                BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            binding.group.lavImage.setColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP
            )
        }

        // A pending row loops the raw animation (repeatCount -1). Every other status shows the
        // drawable supplied by the converted log.
        if (itemStatus == TransactionStatus.PENDING) {
            binding.group.lavImage.apply {
                setAnimation(R.raw.pending_animation)
                repeatCount = -1
                playAnimation()
            }
        } else {
            binding.group.lavImage.setImageDrawable(transactionLog.logDrawable)
        }

        // Builds the title "APPLICATION • TYPE". For example, application "Portal" with type
        // "push" gives "PORTAL • PUSH". The first 6 characters get the status colour and bold, and
        // " • PUSH" gets the secondary colour.
        val upperCaseType = transactionLog.type?.uppercase()
        val title = SpannableStringBuilder(transactionLog.application.uppercase())
            .append(" • $upperCaseType")
        title.setSpan(
            ForegroundColorSpan(color),
            0,
            transactionLog.application.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        title.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            transactionLog.application.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // For a pending row, the part after the application name uses the lighter pending
        // secondary colour.
        val dotTextColor = if (itemStatus == TransactionStatus.PENDING) {
            ContextCompat.getColor(context, R.color.color_secondary_text_pending)
        } else {
            ContextCompat.getColor(context, R.color.color_secondary_text)
        }
        title.setSpan(
            ForegroundColorSpan(dotTextColor),
            transactionLog.application.length,
            title.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        binding.group.textTitle.text = title

        // For Spanish and French the time uses the 24-hour pattern, for example 14:05. Every other
        // language uses the 12-hour pattern with a marker, for example 2:05 PM.
        val locale = Locale.getDefault().language
        val formatTime =
            if (locale == "es" || locale == "fr") {
                "HH:mm"
            } else {
                "h:mm a"
            }

        transactionLog.createdAt?.let {
            val timeText = DateUtils2.formatMillis(it.timeMillis(), formatTime)

            val createdAtTime = it.timeMillis()
            val nowMillis = System.currentTimeMillis()
            // A pending row replaces the date with the localized pending label, lowercased and
            // then capitalised (for example "PENDING" becomes "Pending"). It is shown in the
            // pending colour and pulsing, and updateRow undoes both on the next bind.
            if (itemStatus == TransactionStatus.PENDING) {
                binding.group.textSubtitleDate.apply {
                    text = LocalizedStrings.string(R.string.dashboard_section_pending).lowercase().replaceFirstChar { it.titlecase() }
                    setTextColor(
                        ContextCompat.getColor(context, R.color.color_secondary_text_pending)
                    )
                    startAnimation(fadeAnimation)
                }
                // Only SA logs post a re-bind, timed for expiresAt. A null or already passed
                // expiry posts nothing.
                if (transactionLog.logType == AuditLogType.SA) {
                    scheduleExpiryRefresh(
                        expandableItem = expandableItem,
                        expiresAt = transactionLog.expiresAt?.timeMillis(),
                        nowTimestamp = nowMillis
                    )
                }
            } else {
                // A timestamp from today shows a relative time at second resolution, such as "5
                // min. ago". An older one uses day resolution followed by the localized "at" word
                // and the formatted time, such as "Yesterday at 9:30 AM".
                if (DateUtils.isToday(createdAtTime)) {
                    // Today, display relative time
                    val time = DateUtils.getRelativeTimeSpanString(
                        createdAtTime,
                        nowMillis,
                        DateUtils.SECOND_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE
                    )
                    binding.group.textSubtitleDate.text = time.toString()
                } else {
                    // Before today, display relative date with time
                    val relative = DateUtils.getRelativeTimeSpanString(
                        createdAtTime,
                        nowMillis,
                        DateUtils.DAY_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE
                    ).toString()
                    binding.group.textSubtitleDate.text =
                        "$relative ${
                            LocalizedStrings.string(context.getString(R.string.transaction_row_at))
                        } $timeText"
                }
            }
        }
        // The raw status string is localized and coloured along its whole length with the status
        // colour.
        val message = StatusLocalizer.getTransactionStatusText(transactionLog.status)
        val statusText = SpannableStringBuilder(message).apply {
            setSpan(
                ForegroundColorSpan(color),
                0,
                message.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        binding.child.titleText.text = statusText

        // The child section shows the converted log's message and out-of-band method name.
        binding.child.descriptionText.text = transactionLog.message
        binding.child.statusText.text = transactionLog.outOfBandMethodName

        // Only FIDO push logs show the tag, with the literal text "FIDO". For every other method
        // the tag is hidden but keeps its space.
        if (transactionLog.notificationType == AuthMethod.FIDO_PUSH) {
            binding.group.tvMfaTag.text = "FIDO"
            binding.group.clMfaTag.visibility = View.VISIBLE
        } else {
            binding.group.clMfaTag.visibility = View.INVISIBLE
        }

        // The MFA mark is tinted with the status colour, using the same API split as the icon, and
        // then becomes the tag's background.
        val mfaDrawable = ContextCompat.getDrawable(context, R.drawable.ic_mfa_mark)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mfaDrawable?.colorFilter =
                BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            mfaDrawable?.setColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP
            )
        }
        binding.group.clTagColor.background = mfaDrawable
    }

    /**
     * Workstation rows always use the audit log colour and the plain surface border. Nothing here
     * depends on a status.
     */
    private fun bindWorkstationRow(auditLog: AuditLogResponse) {
        val status = TransactionStatus.APPROVED
        val color = ContextCompat.getColor(context, R.color.color_status_audit_log)
        binding.root.setBackgroundResource(R.drawable.shape_primary_surface_border5)
        binding.child.accentBar.setBackgroundColor(color)

        // The icon comes from resolveAppIcon and is tinted with the same fixed colour.
        val drawable = auditLog.resolveAppIcon(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.group.lavImage.colorFilter =
                BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            binding.group.lavImage.setColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP
            )
        }
        binding.group.lavImage.setImageDrawable(drawable)

        // A missing workstation name leaves the bold part empty, so the title starts directly with
        // " • ". The description is uppercased using the device locale.
        val workstationName = auditLog.workstation?.name ?: ""
        val title = SpannableStringBuilder(workstationName)
            .append(" • ${auditLog.desc?.uppercase()}")
        title.apply {
            setSpan(
                ForegroundColorSpan(color),
                0,
                workstationName.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(
                StyleSpan(Typeface.BOLD),
                0,
                workstationName.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_secondary_text)),
                workstationName.length,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        binding.group.textTitle.text = title

        val locale = Locale.getDefault().language
        val formatTime =
            if (locale == "es" || locale == "fr") {
                "HH:mm"
            } else {
                "h:mm a"
            }

        // getLogTime supplies the timestamp, formatted by the same today-or-earlier rule as the
        // TFA rows. A null time leaves the subtitle text unchanged.
        auditLog.getLogTime()?.let {
            val timeText = DateUtils2.formatMillis(it.timeMillis(), formatTime)

            val createdAtTime = it.timeMillis()
            val nowMillis = System.currentTimeMillis()
            if (DateUtils.isToday(createdAtTime)) {
                // Today, display relative time
                val time = DateUtils.getRelativeTimeSpanString(
                    createdAtTime,
                    nowMillis,
                    DateUtils.SECOND_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE
                )
                binding.group.textSubtitleDate.text = time.toString()
            } else {
                // Before today, display relative date with time
                val relative = DateUtils.getRelativeTimeSpanString(
                    createdAtTime,
                    nowMillis,
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE
                ).toString()
                binding.group.textSubtitleDate.text =
                    "$relative ${
                        LocalizedStrings.string(context.getString(R.string.transaction_row_at))
                    } $timeText"
            }
        }

        // The offline icon shows only when the workstation event is flagged offline. updateRow had
        // already reset it to GONE.
        binding.group.ivOffline.visibility =
            if (auditLog.workstationEvent?.isOffline == true) View.VISIBLE else View.GONE

        binding.group.clMfaTag.visibility = View.INVISIBLE

        // The child title is the application, coloured whole.
        binding.child.titleText.text = SpannableStringBuilder(auditLog.application).apply {
            setSpan(
                ForegroundColorSpan(color),
                0,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        // The description spans two lines, "name / username" and then the description, with each
        // missing part replaced by an empty string. For example, "WS-01", "user1" and "Login" give
        // "WS-01 / user1\nLogin".
        val workstationFullName = "${auditLog.workstation?.name ?: ""} / " +
                (auditLog.workstation?.username ?: "") + "\n" +
                (auditLog.desc ?: "")
        val description = SpannableStringBuilder(workstationFullName).apply {
            setSpan(
                ForegroundColorSpan(color),
                0,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        binding.child.descriptionText.text = description
        // The status line is a fixed English literal and does not go through LocalizedStrings.
        binding.child.statusText.text = "Workstation Log"
    }

    private fun bindDefaultRow(
        expandableItem: ExpandableItem<AuditLogResponse>,
        logType: AuditLogType,
    ) {
        val nowMillis = System.currentTimeMillis()
        // Only PCODE application types can be pending, decided by expiry time. Every other type is
        // labelled AUDIT_LOG.
        val status = when (expandableItem.item.applicationType) {
            AuthMethod2.PCODE.name -> resolveSaStatus(expandableItem, nowMillis)
            else -> TransactionStatus.AUDIT_LOG.name
        }
        expandableItem.label = status

        val color: Int
        // A pending row gets a white colour, the white arrow toggle, the shape_primary_border_5
        // background (not the pending border that TFA rows use) and the looping animation. Any
        // other status gets the plain surface border and the resolved app icon.
        if (status == TransactionStatus.PENDING.name) {
            color = ContextCompat.getColor(context, R.color.color_white)
            binding.group.ivToggleRow.apply {
                background =
                    ContextCompat.getDrawable(context, R.drawable.ic_arrow_right)?.apply {
                        setTint(
                            ContextCompat.getColor(context, R.color.color_white)
                        )
                    }
            }
            binding.root.setBackgroundResource(R.drawable.shape_primary_border_5)
            binding.group.lavImage.apply {
                setAnimation(R.raw.pending_animation)
                repeatCount = -1
                playAnimation()
            }
        } else {
            color = ContextCompat.getColor(context, R.color.color_status_audit_log)
            binding.root.setBackgroundResource(R.drawable.shape_primary_surface_border5)
            val drawable = expandableItem.item.resolveAppIcon(context)
            binding.group.lavImage.setImageDrawable(drawable)
        }
        // Both branches colour the icon and the accent bar, so a recycled holder loses the
        // previous row's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.group.lavImage.colorFilter =
                BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            binding.group.lavImage.setColorFilter(
                color,
                PorterDuff.Mode.SRC_ATOP
            )
        }
        binding.child.accentBar.setBackgroundColor(color)

        // Uppercasing with Locale.ROOT keeps the title the same on every device language. The TFA
        // path uses the default locale instead.
        val upperCaseType = expandableItem.item.event?.uppercase(Locale.ROOT)
        val title =
            SpannableStringBuilder(expandableItem.item.application.uppercase(Locale.ROOT))
                .append(" • $upperCaseType")
        title.setSpan(
            ForegroundColorSpan(color),
            0,
            expandableItem.item.application.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        title.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            expandableItem.item.application.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        title.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_secondary_text)),
            expandableItem.item.application.length,
            title.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )
        binding.group.textTitle.text = title

        val locale = Locale.getDefault().language
        val formatTime =
            if (locale == "es" || locale == "fr") {
                "HH:mm"
            } else {
                "h:mm a"
            }

        // The time is measured against the nowMillis captured at method start, the same instant
        // resolveSaStatus compared with the expiry.
        expandableItem.item.getLogTime()?.let {
            val timeText = DateUtils2.formatMillis(it.timeMillis(), formatTime)

            val createdAtTime = it.timeMillis()
            if (DateUtils.isToday(createdAtTime)) {
                // Today, display relative time
                val time = DateUtils.getRelativeTimeSpanString(
                    createdAtTime,
                    nowMillis,
                    DateUtils.SECOND_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE
                )
                binding.group.textSubtitleDate.text = time.toString()
            } else {
                // Before today, display relative date with time
                val relative = DateUtils.getRelativeTimeSpanString(
                    createdAtTime,
                    nowMillis,
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE
                ).toString()
                binding.group.textSubtitleDate.text =
                    "$relative ${
                        LocalizedStrings.string(context.getString(R.string.transaction_row_at))
                    } $timeText"
            }
        }

        // The child title shows displayAppName rather than the raw application field used in the
        // row title.
        val applicationName = expandableItem.item.displayAppName()
        val applicationText = SpannableStringBuilder(applicationName).apply {
            setSpan(
                ForegroundColorSpan(color),
                0,
                length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        binding.child.titleText.text = applicationText
        binding.child.descriptionText.text = expandableItem.item.desc

        binding.group.clMfaTag.visibility = View.INVISIBLE

        // Risk evaluation rows show their event in the status line. The other types show the TFA
        // out-of-band method name, and both fall back to an empty string.
        binding.child.statusText.text =
            when (logType) {
                AuditLogType.RISK_EVAL_LOG -> expandableItem.item.event.orEmpty()
                else -> expandableItem.item.tfa?.outOfBandMethodName.orEmpty()
            }
    }

    /**
     * The expiry is read from sa.info.expiredTimeMs, and a missing value counts as 0, which is
     * never later than now, so the result is AUDIT_LOG. If the expiry is, for example, now plus
     * 30000, the status is PENDING and a re-bind is posted 30000 ms later. On that later run now
     * has reached the expiry, so the row becomes AUDIT_LOG.
     */
    private fun resolveSaStatus(
        expandableItem: ExpandableItem<AuditLogResponse>,
        nowTimestamp: Long,
    ): String {
        val expiresAt = expandableItem.item.sa?.info?.expiredTimeMs ?: 0L
        return if (expiresAt > nowTimestamp) {
            scheduleExpiry(expandableItem = expandableItem, seconds = expiresAt - nowTimestamp)
            TransactionStatus.PENDING.name
        } else {
            TransactionStatus.AUDIT_LOG.name
        }
    }

    /**
     * A null expiresAt is treated as 0, and any remaining time of zero or less posts nothing. A
     * new handler is stored back into the field so the next updateRow can cancel what was posted.
     */
    private fun scheduleExpiryRefresh(
        expandableItem: ExpandableItem<AuditLogResponse>,
        expiresAt: Long?,
        nowTimestamp: Long,
    ) {
        val remaining = (expiresAt ?: 0L) - nowTimestamp
        if (remaining > 0) {
            val pendingHandler = handler ?: Handler(Looper.getMainLooper())
            pendingHandler.postDelayed({ updateRow(expandableItem) }, remaining)
            handler = pendingHandler
        }
    }

    /**
     * Posts updateRow after the given delay with no check on its sign. The only caller,
     * resolveSaStatus, calls it only when the difference is positive.
     */
    private fun scheduleExpiry(
        expandableItem: ExpandableItem<AuditLogResponse>,
        seconds: Long,
    ) {
        val pendingHandler = handler ?: Handler(Looper.getMainLooper())
        pendingHandler.postDelayed({ updateRow(expandableItem) }, seconds)
        handler = pendingHandler
    }
}
