/*
 * Draws one FIDO transaction as an expandable row. The group part has a tinted status icon, a
 * colored title and a relative date; the child part has the status text, message, location and
 * action buttons. The authenticate and dismiss buttons send the adapter position to the listener
 * given to the constructor. bind first hides the countdown, progress view and buttons, then parses
 * the status. Only PENDING shows those views again, swaps the icon and forces the row open, and
 * its countdown reports expiry through the same listener.
 */
package app.banner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.audit2.resolveAppIcon
import app.encoding.DateUtils2
import app.totp.convert.StatusLocalizer
import app.totp.convert.TransactionStatus
import app.ui.binding.FidoListItemBinding
import app.ui.listeners.AuthenticateListener
import com.bravora.android.sdk.api.models.response.TransactionResponse
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableItem
import secureauth.android.token.R

class FidoTransactionViewHolder(
    private val binding: FidoListItemBinding,
    private val callback: AuthenticateListener
) : ExpandableViewHolder(binding) {

    /**
     * Cached once per holder and used for every color, drawable and string lookup in bind.
     */
    private val context: Context = itemView.context

    init {
        binding.child.authenticateButton.let {
            it.text = LocalizedStrings.string(it.context.getString(R.string.fido_row_authenticate))
            it.setOnClickListener {
                // adapterPosition is read when the click happens, not when the listener is set, so
                // a recycled holder reports its current row; it can be RecyclerView.NO_POSITION if
                // the holder is no longer bound.
                callback.onAuthenticate(adapterPosition)
            }
        }

        binding.child.dismissButton.let {
            it.text = LocalizedStrings.string(it.context.getString(R.string.fido_row_dismiss))
            it.setOnClickListener {
                callback.onDecline(adapterPosition)
            }
        }
    }

    /**
     * Gives the countdown's finish lambda in bind the same listener the buttons use.
     */
    fun callbackListener(): AuthenticateListener = callback

    @SuppressLint("SetTextI18n")
    fun bind(expandableItem: ExpandableItem<TransactionResponse>) {
        val transaction = expandableItem.item

        // These defaults undo what a previous PENDING bind left on a recycled holder; only the
        // PENDING branch below turns them back on.
        binding.group.fidoCountdown.isVisible = false
        binding.child.progressView.isVisible = false
        binding.child.statusDivider.isVisible = true
        binding.child.buttonsLayout.isVisible = false

        // The raw status is uppercased to match enum constant names, so "approved" becomes
        // APPROVED. Any value with no matching constant throws and falls back to PENDING, which
        // then shows the countdown and buttons.
        val status = try {
            TransactionStatus.valueOf(transaction.status.uppercase())
        } catch (e: Exception) {
            TransactionStatus.PENDING
        }

        // Non-pending rows show the status title and no divider; the PENDING branch reverses both.
        binding.child.divider.isVisible = false
        binding.child.childTitle.isVisible = true

        var applicationName = transaction.application.name
        var applicationType = transaction.application.type

        // A temporary AuditLogResponse carries the application type and name (passed as location)
        // so resolveAppIcon can pick an icon for the transaction.
        var imageDrawable =
            AuditLogResponse(
                applicationType = applicationType,
                location = applicationName,
            ).resolveAppIcon(
                context
            )
        // The approved color is the default, so any status the when below does not list is tinted
        // like an approved one.
        var imageColor = ContextCompat.getColor(context, R.color.color_status_approved)
        when (status) {
            TransactionStatus.APPROVED -> {
                imageColor = ContextCompat.getColor(context, R.color.color_status_approved)
            }
            TransactionStatus.REJECTED -> {
                imageColor = ContextCompat.getColor(context, R.color.color_status_rejected)
            }
            TransactionStatus.EXPIRED -> {
                imageColor = ContextCompat.getColor(context, R.color.color_status_expired)
            }
            TransactionStatus.PENDING -> {
                imageColor = ContextCompat.getColor(context, R.color.color_primary_accent)
                // Pending rows drop the resolved app icon for ic_close3, tinted with the accent
                // color.
                imageDrawable = ContextCompat.getDrawable(context, R.drawable.ic_close3)

                binding.group.fidoCountdown.let {
                    it.currentTransaction = transaction
                    it.visibility = View.VISIBLE
                    it.setOnFidoCounterFinished {
                        callbackListener().onPendingTransactionExpired()
                        // Once the countdown expires the listener is told, and the timer is
                        // hidden.
                        it.visibility = View.GONE
                    }
                }

                // In a pending child the progress view takes the place of the status title, and
                // the divider and button row appear.
                binding.child.progressView.let {
                    it.currentTransaction = transaction
                    binding.child.apply {
                        childTitle.isVisible = false
                        progressView.visibility = View.VISIBLE
                        // isInvisible keeps the divider's space in the layout, where GONE would
                        // collapse it.
                        statusDivider.isInvisible = true
                        divider.visibility = View.VISIBLE
                        buttonsLayout.visibility = View.VISIBLE
                    }
                }
            }
            else -> {
                // No custom behavior for other statuses
            }
        }

        val now = System.currentTimeMillis()
        val time = transaction.createdAt.time

        // Both strings are used twice: the time goes into the date line for older items, and both
        // go into the child date as "dd MMM yyyy (h:mm a)".
        val timeWithoutDate = DateUtils2.formatWithPattern(transaction.createdAt, "h:mm a")
        val dateWithoutTime = DateUtils2.formatWithPattern(transaction.createdAt, "dd MMM yyyy")


        // BlendModeColorFilter needs API 29 (Q). Older devices use the PorterDuff overload with
        // the same SRC_ATOP mode, so the icon gets the same tint on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.group.imgFidoStatus.colorFilter =
                BlendModeColorFilter(imageColor, BlendMode.SRC_ATOP)
        } else {
            binding.group.imgFidoStatus.setColorFilter(
                imageColor,
                PorterDuff.Mode.SRC_ATOP
            )
        }
        binding.group.imgFidoStatus.setImageDrawable(imageDrawable)
        // The title reads "APPNAME <separator> TITLE": the name is bold and in the status color,
        // and the rest is in the secondary text color.
        val applicationNameText = transaction.application.name.uppercase()
        val builder = SpannableStringBuilder(applicationNameText)
        // With an exclusive end, text appended at the end later is not taken into this span or the
        // bold one, so both stay on the name only.
        builder.setSpan(
            ForegroundColorSpan(imageColor),
            0, builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        builder.setSpan(
            StyleSpan(Typeface.BOLD),
            0, builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        val conjunction = " " + 0x2022.toChar() + " ${transaction.title.uppercase()}"
        builder.append(conjunction)
        val separatorColor = ContextCompat.getColor(context, R.color.color_secondary_text)
        // The gray span starts at the name's length, which is where the appended separator begins.
        // For example, a 3-character name is colored from index 0 to 3, and gray runs from 3 to
        // the end.
        builder.setSpan(
            ForegroundColorSpan(separatorColor),
            transaction.application.name.length, builder.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        binding.group.tvTitle.text = builder

        // Items from today use second granularity, for example "5 min. ago". Older items use day
        // granularity, for example "2 days ago", followed by the time of day.
        if (DateUtils.isToday(time)) {
            val approved =
                DateUtils.getRelativeTimeSpanString(
                    time,
                    now,
                    DateUtils.SECOND_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE
                )
            binding.group.tvDate.text = "$approved ${LocalizedStrings.string(context.getString(R.string.fido_authenticate_to))}"
        } else {
            val approved =
                DateUtils.getRelativeTimeSpanString(
                    time,
                    now,
                    DateUtils.DAY_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE
                )
            binding.group.tvDate.text =
                "$approved ${LocalizedStrings.string(context.getString(R.string.transaction_row_at))} $timeWithoutDate | Authenticate to"
        }

        // The divider strip and the status text take the same tint as the icon and title, so the
        // whole row shares one status color.
        binding.child.statusDivider.setBackgroundColor(imageColor)
        // The label comes from the raw status string, not the parsed enum, so an unknown status
        // still gets whatever text StatusLocalizer returns even though it is drawn as pending.
        val statusText = StatusLocalizer.getTransactionStatusText(transaction.status)
        val statusBuilder = SpannableStringBuilder(statusText)
        statusBuilder.setSpan(
            ForegroundColorSpan(imageColor),
            0, statusText.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        binding.child.childTitle.text = statusBuilder

        // Message and location are set to shown or hidden on every bind, so a recycled holder does
        // not keep a view hidden by an earlier item.
        if (transaction.message.isNullOrBlank()) {
            binding.child.childSubtitle.visibility = View.GONE
        } else {
            binding.child.childSubtitle.apply {
                visibility = View.VISIBLE
                text = transaction.message
            }
        }

        if (transaction.location.isNullOrBlank()) {
            binding.child.childLocation.visibility = View.GONE
        } else {
            binding.child.childLocation.apply {
                visibility = View.VISIBLE
                text = transaction.location
            }
        }

        binding.child.childDate.text = "$dateWithoutTime ($timeWithoutDate)"
        binding.child.childFooter.text = "Fido Push via Its'Me App"


        // open pending transactions by default
        if (status == TransactionStatus.PENDING) {
            // Setting the model flag keeps a pending row open across rebinds. Other statuses keep
            // whatever expanded state the item already has.
            expandableItem.expanded = true
            super.setChildVisibility(true)
        } else {
            super.setChildVisibility(expandableItem.expanded)
        }
    }
}
