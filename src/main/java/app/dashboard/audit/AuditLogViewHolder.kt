/*
 * Binds one audit-log entry into a collapsible dashboard row, and a tap on the row sends a toggle
 * intent carrying the row's adapter position. bind clears the per-row state a recycled holder may
 * still hold and sets the expand/collapse icon. It then picks a binder by log type: TFA and SA
 * entries go through a transaction-log conversion and are coloured by status, workstation entries
 * show workstation details, and three other types share a generic layout. After that it shows the
 * location and applies the expanded state. A single lazily created main-thread Handler is shared
 * between bindTfaLog, which posts delayed rebinds for SA entries, and bind, which cancels them.
 */
package app.dashboard.audit

import app.account.AuthMethod
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import com.airbnb.lottie.model.KeyPath
import app.audit2.displayAppName
import app.audit2.resolveAppIcon
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogType
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.transaction.toSaTransactionLog
import com.soldenix.common.ui.transaction.toTfaTransactionLog
import com.airbnb.lottie.LottieProperty
import app.ui.binding.AuditLogItemBinding
import app.encoding.DateUtils2
import secureauth.android.token.R
import app.totp.convert.StatusLocalizer
import app.totp.convert.TransactionStatus
import app.totp.convert.parseOrDefault
import app.ui.viewholder.CollapsibleViewHolder
import java.util.Locale

/**
 * Each row is filled only through bind; the holder does not keep the item, and only the handler
 * and the captured default background carry over between binds.
 */
class AuditLogViewHolder(
    private val binding: AuditLogItemBinding,
    private val executeIntent: (BasicDashboardIntent) -> Unit,
) : CollapsibleViewHolder<BasicDashboardItem.AuditLog>(binding.root) {
    /**
     * Created on the main looper the first time an SA row has an expiry still in the future, then
     * reused for the life of the holder, so bind can drop every pending refresh with one
     * removeCallbacksAndMessages(null) call.
     */
    private var handler: Handler? = null
    private val context: Context = itemView.context
    /**
     * Captured at construction, before any bind runs; bindTfaLog replaces this background with a
     * tinted drawable, and bind puts this original back so other log types never show a stale
     * status tag.
     */
    private val defaultTagColorBackground = binding.group.tagColor.background

    init {
        // The listener is set once here, not in bind, so it reads the position at click time and
        // not at bind time.
        itemView.setOnClickListener { onItemClick(it) }
        binding.group.title.apply {
            // A TextView only runs marquee scrolling while it is selected, so this keeps the
            // single-line title ready to scroll whenever its ellipsize mode is marquee.
            isSelected = true
            isSingleLine = true
        }
    }

    private fun onItemClick(view: View) {
        // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) while the row is being removed
        // or is pending layout; the value is passed on unchanged.
        executeIntent(BasicDashboardIntent.Audit.Toggle(bindingAdapterPosition))
    }

    /**
     * Used for CONTINUOUS_AUTHENTICATION, SA_MSG and RISK_EVAL_LOG entries, which have no status,
     * so icon, divider, title and child title all use the fixed audit-log colour.
     */
    private fun bindGenericLog(auditLog: AuditLogResponse, type: AuditLogType) {
        // Inside this block, application, event, desc, tfa, getLogTime and resolveAppIcon resolve
        // against auditLog as the receiver.
        with(auditLog) {
            val logSelectableColor =
                androidx.core.content.ContextCompat.getColor(context, R.color.color_status_audit_log)
            binding.child.divider.setBackgroundColor(logSelectableColor)
            val logDrawable = resolveAppIcon(context)
            // Set color filter for icon
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                binding.group.animation.setColorFilter(
                    BlendModeColorFilter(
                        logSelectableColor,
                        BlendMode.SRC_ATOP
                    )
                )
            } else {
                @Suppress("DEPRECATION")
                binding.group.animation.setColorFilter(
                    logSelectableColor,
                    PorterDuff.Mode.SRC_ATOP
                )
            }
            binding.group.animation.setImageDrawable(logDrawable)
            // The title reads "APP • EVENT". The application part is coloured and bold, and the
            // rest is secondary text. For example, application "Portal" and event "login" give
            // "PORTAL • LOGIN", with spans 0..6 and 6..14.
            val summarySpannable =
                with(SpannableStringBuilder(application.uppercase(Locale.ROOT))) {
                    append(" • ${event?.uppercase(Locale.ROOT)}")
                    setSpan(
                        ForegroundColorSpan(logSelectableColor),
                        0,
                        application.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        StyleSpan(Typeface.BOLD),
                        0,
                        application.length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        ForegroundColorSpan(
                            androidx.core.content.ContextCompat.getColor(
                                context,
                                R.color.color_secondary_text
                            )
                        ),
                        application.length,
                        length,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    this
                }
            binding.group.title.text = summarySpannable
            // Only Spanish and French get the 24-hour pattern; every other language, English
            // included, uses 12-hour time, so 14:05 shows as "14:05" in French and "2:05 PM" in
            // English.
            val language = Locale.getDefault().language
            val use24h = language == "es" || language == "fr"
            val pattern = if (use24h) "HH:mm" else "h:mm a"
            // When the entry has no log time, subtitleDate is not assigned and keeps whatever text
            // the view already held.
            getLogTime()?.let { logDateTime ->
                val timeStr = DateUtils2.formatMillis(logDateTime.toEpochMillis(), pattern)
                val timestamp = logDateTime.toEpochMillis()
                val now = System.currentTimeMillis()
                // Entries from today get an abbreviated relative time at second granularity, such
                // as "5 min. ago". Older entries use day granularity followed by the localized
                // "at" word and the clock time, such as "2 days ago at 3:10 PM".
                if (android.text.format.DateUtils.isToday(timestamp)) {
                    val relative = android.text.format.DateUtils.getRelativeTimeSpanString(
                        timestamp,
                        now,
                        android.text.format.DateUtils.SECOND_IN_MILLIS,
                        android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE
                    )
                    binding.group.subtitleDate.text = relative.toString()
                } else {
                    val relative = android.text.format.DateUtils.getRelativeTimeSpanString(
                        timestamp,
                        now,
                        android.text.format.DateUtils.DAY_IN_MILLIS,
                        android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE
                    )
                    binding.group.subtitleDate.text =
                        "$relative ${
                            LocalizedStrings.string(
                                context.getString(R.string.transaction_row_at)
                            )
                        } $timeStr"
                }
            }
            // The expanded part's title is the display name, coloured in full, instead of the
            // uppercased application used in the summary line.
            val appNameSpannable = with(SpannableStringBuilder(auditLog.displayAppName())) {
                setSpan(
                    ForegroundColorSpan(logSelectableColor),
                    0,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                this
            }
            binding.child.titleChildText.text = appNameSpannable
            binding.child.descriptionText.text = desc
            // Risk-evaluation entries reuse the event text here, while the other generic types
            // show the TFA out-of-band method name; either falls back to an empty string.
            binding.child.outOfBandText.text = if (type == AuditLogType.RISK_EVAL_LOG) {
                event ?: ""
            } else {
                tfa?.outOfBandMethodName ?: ""
            }
        }
    }

    /**
     * It converts the entry to a transaction log. If the type is not TFA or SA, or the conversion
     * returns null, it returns early, and the row keeps only the resets bind already made.
     */
    private fun bindTfaLog(auditLog: AuditLogResponse) {
        val txLog = when (AuditLogType.from(auditLog.logType)) {
            AuditLogType.TFA -> auditLog.toTfaTransactionLog(context) ?: return
            AuditLogType.SA -> auditLog.toSaTransactionLog(context) ?: return
            else -> return
        }
        // This when is an expression without an else branch, so it must cover every
        // TransactionStatus; adding a new status will not compile until it gets a colour here.
        val status = txLog.status.parseOrDefault()
        val statusColorRes = when (status) {
            TransactionStatus.APPROVED -> androidx.core.content.ContextCompat.getColor(
                context,
                R.color.color_secondary_green
            )

            TransactionStatus.REJECTED -> androidx.core.content.ContextCompat.getColor(context, R.color.color_red)

            TransactionStatus.EXPIRED -> androidx.core.content.ContextCompat.getColor(
                context,
                R.color.color_status_expired
            )

            TransactionStatus.PENDING -> androidx.core.content.ContextCompat.getColor(
                context,
                R.color.color_primary_accent
            )

            TransactionStatus.AUDIT_LOG -> androidx.core.content.ContextCompat.getColor(
                context,
                R.color.color_status_audit_log
            )
        }

        // statusColorRes holds a resolved ARGB colour from getColor, not a resource id, and it is
        // passed straight to the filters and spans below.
        binding.child.divider.setBackgroundColor(statusColorRes)
        // Set color filter for icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.group.animation.setColorFilter(
                BlendModeColorFilter(
                    statusColorRes,
                    BlendMode.SRC_ATOP
                )
            )
        } else {
            @Suppress("DEPRECATION")
            binding.group.animation.setColorFilter(
                statusColorRes,
                PorterDuff.Mode.SRC_ATOP
            )
        }
        when (status) {
            // Pending entries get a looping Lottie animation. The "**" key path matches every
            // layer, so the value callback tints the whole animation with the status colour, and
            // the toggle icon becomes a right arrow in place of the expand/collapse icon set by
            // bind.
            TransactionStatus.PENDING -> {
                binding.group.toggleIcon.background =
                    androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_arrow_right)

                binding.group.animation.apply {
                    setAnimation(R.raw.pending_animation)
                    repeatCount = android.animation.ValueAnimator.INFINITE

                    addValueCallback(
                        KeyPath("**"),
                        LottieProperty.COLOR_FILTER
                    ) {
                        PorterDuffColorFilter(
                            statusColorRes,
                            android.graphics.PorterDuff.Mode.SRC_ATOP
                        )
                    }
                    playAnimation()
                }
            }

            else -> binding.group.animation.setImageDrawable(txLog.logDrawable)
        }

        // Same title layout as the generic binder, but the text after the bullet is the
        // transaction type, not the raw event.
        val summarySpannable =
            with(SpannableStringBuilder(auditLog.application.uppercase(Locale.ROOT))) {
                append(" • ${txLog.type?.uppercase(Locale.ROOT)}")
                setSpan(
                    ForegroundColorSpan(statusColorRes),
                    0,
                    auditLog.application.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    auditLog.application.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(
                        androidx.core.content.ContextCompat.getColor(
                            context,
                            R.color.color_secondary_text
                        )
                    ),
                    auditLog.application.length,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                this
            }
        binding.group.title.text = summarySpannable
        val language = Locale.getDefault().language
        val use24h = language == "es" || language == "fr"
        val pattern = if (use24h) "HH:mm" else "h:mm a"
        // Everything up to the SA expiry check depends on createdAt, so an entry without one gets
        // no subtitle date and never schedules a refresh.
        txLog.createdAt?.let { createdAtLogDateTime ->
            val timeStr = DateUtils2.formatMillis(createdAtLogDateTime.toEpochMillis(), pattern)
            val timestamp = createdAtLogDateTime.toEpochMillis()
            val now = System.currentTimeMillis()
            if (android.text.format.DateUtils.isToday(timestamp)) {
                val relative = android.text.format.DateUtils.getRelativeTimeSpanString(
                    timestamp,
                    now,
                    android.text.format.DateUtils.SECOND_IN_MILLIS,
                    android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE
                )
                binding.group.subtitleDate.text = relative.toString()
            } else {
                val relative = android.text.format.DateUtils.getRelativeTimeSpanString(
                    timestamp,
                    now,
                    android.text.format.DateUtils.DAY_IN_MILLIS,
                    android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE
                )
                binding.group.subtitleDate.text =
                    "$relative ${
                        LocalizedStrings.string(
                            context.getString(R.string.transaction_row_at)
                        )
                    } $timeStr"
            }
            // For SA entries it schedules one rebind at the expiry moment, so the status is
            // converted again. A missing expiresAt becomes 0 and gives a negative delay, so
            // nothing is posted. For example, an expiry 90 000 ms after now posts the refresh with
            // a 90 000 ms delay.
            if (txLog.logType == AuditLogType.SA) {
                val expiresAt = txLog.expiresAt?.toEpochMillis() ?: 0L
                val delayMillis = expiresAt - now
                if (delayMillis > 0) {
                    // The handler is created only when first needed and then stored, so later
                    // binds reuse it and bind can cancel what it posted.
                    val h = handler ?: Handler(Looper.getMainLooper()).also { handler = it }
                    h.postDelayed({
                        refreshAfterDelay(auditLog)
                    }, delayMillis)
                }
            }
        }
        // The expanded title shows the localized status text coloured like the status, e.g. an
        // approved entry shows its approved label in the green colour.
        val statusLabel = StatusLocalizer.getTransactionStatusText(txLog.status)
        val appNameSpannable = with(SpannableStringBuilder(statusLabel)) {
            setSpan(
                ForegroundColorSpan(statusColorRes),
                0,
                statusLabel.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
            this
        }
        binding.child.titleChildText.text = appNameSpannable
        binding.child.descriptionText.text = txLog.message
        binding.child.outOfBandText.text = txLog.outOfBandMethodName
        // Only FIDO push transactions show the MFA tag with a fixed "FIDO" label; for everything
        // else the tag stays INVISIBLE, so it keeps its layout space.
        if (txLog.notificationType == AuthMethod.FIDO_PUSH) {
            binding.group.mfaTagText.text = "FIDO"
            binding.group.mfaTag.visibility = View.VISIBLE
        } else {
            binding.group.mfaTag.visibility = View.INVISIBLE
        }
        // Set the tag icon with the panel color
        val tagDrawable = androidx.core.content.ContextCompat.getDrawable(
            context,
            R.drawable.ic_mfa_mark
        )
        // The tag drawable gets the same status tint as the icon, using the same API-level split.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tagDrawable?.colorFilter = BlendModeColorFilter(
                statusColorRes,
                BlendMode.SRC_ATOP
            )
        } else {
            @Suppress("DEPRECATION")
            tagDrawable?.setColorFilter(
                statusColorRes,
                PorterDuff.Mode.SRC_ATOP
            )
        }
        // This replaces the background captured in defaultTagColorBackground; the next bind
        // restores that default.
        binding.group.tagColor.background = tagDrawable
    }

    /**
     * The new item is built with auditLog only, so every other constructor argument takes its
     * default value, including the flags bind reads for the expanded state.
     */
    private fun refreshAfterDelay(auditLog: AuditLogResponse) {
        // Re-bind the row with a fresh item for the same log entry
        bind(
            BasicDashboardItem.AuditLog(
                auditLog = auditLog
            )
        )
    }

    /**
     * Workstation entries use the fixed audit-log colour. The title shows the workstation name and
     * description, and the body shows name, username and description.
     */
    private fun bindWorkstationLog(auditLog: AuditLogResponse) {
        val summaryLogSelectableColor =
            androidx.core.content.ContextCompat.getColor(context, R.color.color_status_audit_log)
        binding.child.divider.setBackgroundColor(summaryLogSelectableColor)

        val logDrawable = auditLog.resolveAppIcon(context)
        // Set icon color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.group.animation.setColorFilter(
                BlendModeColorFilter(
                    summaryLogSelectableColor,
                    BlendMode.SRC_ATOP
                )
            )
        } else {
            @Suppress("DEPRECATION")
            binding.group.animation.setColorFilter(
                summaryLogSelectableColor,
                PorterDuff.Mode.SRC_ATOP
            )
        }
        binding.group.animation.setImageDrawable(logDrawable)

        // The title reads "NAME • DESC". The coloured bold span covers the workstation name, e.g.
        // 0..5 for "WS-01". With no workstation the name is empty, both spans cover 0..0, and the
        // whole line gets the secondary colour.
        val mainSpannable =
            with(
                SpannableStringBuilder(
                    auditLog.workstation?.name.orEmpty()
                )
            ) {
                append(" • ${auditLog.desc?.uppercase(Locale.ROOT)}")
                setSpan(
                    ForegroundColorSpan(summaryLogSelectableColor),
                    0,
                    auditLog.workstation?.name?.length ?: 0,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    auditLog.workstation?.name?.length ?: 0,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    ForegroundColorSpan(
                        androidx.core.content.ContextCompat.getColor(
                            context,
                            R.color.color_secondary_text
                        )
                    ),
                    auditLog.workstation?.name?.length ?: 0,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                this
            }
        binding.group.title.text = mainSpannable

        val language = Locale.getDefault().language
        val use24h = language == "es" || language == "fr"
        val pattern = if (use24h) "HH:mm" else "h:mm a"
        auditLog.getLogTime()?.let { logDateTime ->
            val timeStr = DateUtils2.formatMillis(logDateTime.toEpochMillis(), pattern)
            val timestamp = logDateTime.toEpochMillis()
            val now = System.currentTimeMillis()
            if (android.text.format.DateUtils.isToday(timestamp)) {
                val relative = android.text.format.DateUtils.getRelativeTimeSpanString(
                    timestamp,
                    now,
                    android.text.format.DateUtils.SECOND_IN_MILLIS,
                    android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE
                )
                binding.group.subtitleDate.text = relative.toString()
            } else {
                val relative = android.text.format.DateUtils.getRelativeTimeSpanString(
                    timestamp,
                    now,
                    android.text.format.DateUtils.DAY_IN_MILLIS,
                    android.text.format.DateUtils.FORMAT_ABBREV_RELATIVE
                )
                binding.group.subtitleDate.text =
                    "$relative ${
                        LocalizedStrings.string(
                            context.getString(R.string.transaction_row_at)
                        )
                    } $timeStr"
            }
        }
        // The indicator is only ever made visible here; bind() hides it before each rebind, so a
        // recycled row does not keep it from an earlier offline item.
        if (auditLog.workstationEvent?.isOffline == true) {
            binding.group.offlineIcon.visibility = View.VISIBLE
        }
        // The expanded title is the application name, coloured in full.
        val subjectSpannable =
            with(SpannableStringBuilder(auditLog.application)) {
                setSpan(
                    ForegroundColorSpan(summaryLogSelectableColor),
                    0,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                this
            }
        binding.child.titleChildText.text = subjectSpannable
        // The body reads "name / username" followed by a line break and the description. For
        // example, "WS-01 / jdoe\nScreen unlocked" is coloured from 0 to its full length; missing
        // parts become empty strings.
        val bodySpannable =
            with(SpannableStringBuilder(auditLog.workstation?.name.orEmpty())) {
                append(" / ")
                append(auditLog.workstation?.username.orEmpty())
                append("\n")
                append(auditLog.desc ?: "")
                setSpan(
                    ForegroundColorSpan(summaryLogSelectableColor), 0, length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                this
            }
        binding.child.descriptionText.text = bodySpannable
        // This label is a fixed English literal and does not pass through LocalizedStrings.
        binding.child.outOfBandText.text = "Workstation Log"
    }

    /**
     * Resets always run before the type-specific binder, because each binder only sets the views
     * it uses and relies on these defaults for the rest.
     */
    @SuppressLint("SetTextI18n", "DefaultLocale")
    fun bind(item: BasicDashboardItem.AuditLog) {
        // Cancels any delayed SA refresh first, so a recycled holder never rebinds a log from its
        // previous item over the new one.
        handler?.removeCallbacksAndMessages(null)
        binding.group.mfaTag.visibility = View.INVISIBLE
        binding.group.tagColor.background = defaultTagColorBackground
        binding.group.offlineIcon.visibility = View.GONE
        val auditLog = item.auditLog

        // Always set the expand/collapse UI per isExpanded/forceExpanded
        if (item.isExpanded || item.forceExpanded) {
            // Expanded rows, or rows forced open, show the remove icon with a collapse
            // description; collapsed rows show the add icon with an expand description.
            binding.group.toggleIcon.background =
                androidx.core.content.ContextCompat.getDrawable(
                    binding.group.toggleIcon.context,
                    R.drawable.ic_remove_black_24dp
                )
            binding.group.toggleIcon.contentDescription =
                LocalizedStrings.string(
                    binding.group.toggleIcon.context.getString(
                        R.string.transaction_row_collapse_description
                    )
                )
        } else {
            binding.group.toggleIcon.background =
                androidx.core.content.ContextCompat.getDrawable(
                    binding.group.toggleIcon.context,
                    R.drawable.ic_add_black_24dp
                )
            binding.group.toggleIcon.contentDescription =
                LocalizedStrings.string(
                    binding.group.toggleIcon.context.getString(
                        R.string.transaction_row_expand_description
                    )
                )
        }
        // AuditLogType.from maps the raw logType. Types not listed here return before location and
        // expanded state are applied, so those views keep their previous values.
        when (val logType = AuditLogType.from(auditLog.logType)) {
            AuditLogType.TFA, AuditLogType.SA -> {
                bindTfaLog(auditLog)
            }

            AuditLogType.WORKSTATION -> bindWorkstationLog(auditLog)
            AuditLogType.CONTINUOUS_AUTHENTICATION, AuditLogType.SA_MSG, AuditLogType.RISK_EVAL_LOG -> bindGenericLog(
                auditLog,
                logType
            )

            else -> {
                // Fallback: Do not bind anything for unknown log types
                return
            }
        }
        // A null or blank location hides the source text as INVISIBLE, which keeps its space;
        // otherwise the text is set before the view is shown.
        if (auditLog.location.isNullOrBlank()) {
            binding.child.sourceText.visibility = View.INVISIBLE
        } else {
            binding.child.sourceText.text = auditLog.location.toString()
            binding.child.sourceText.visibility = View.VISIBLE
        }
        // The expanded state passed to the base class matches the toggle icon chosen at the top of
        // bind.
        super.setExpanded(item.isExpanded || item.forceExpanded)
    }
}
