/*
 * Shows one TOTP entry in a list row and sends taps to a TotpAdapterListener by adapter position.
 * bind sets the locked and inactive flags, clears edit-mode looks with resetRow, then bindTotp
 * fills the text, countdown and OS icon. bindEditMode reuses bindTotp, then turns on the red title
 * and the delete and edit controls for the types that allow editing. updateCode and updateTimer
 * let the adapter refresh the code or the remaining time without a full rebind.
 */
package app.banner

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.totp.convert.TotpType
import app.ui.binding.TotpItemBinding
import app.ui.listeners.TotpAdapterListener
import com.soldenix.common.Constants2
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.Totp
import secureauth.android.token.R

class TotpViewHolder(
    private val binding: TotpItemBinding,
    private val callback: TotpAdapterListener
) : RecyclerView.ViewHolder(binding.root) {

    private val context: Context = itemView.context

    init {
        binding.editAccountButton.let {
            it.text = LocalizedStrings.string(context.getString(R.string.totp_row_edit_btn))
        }
        itemView.contentDescription = LocalizedStrings.string(itemView.context.getString(R.string.totp_row_remove_btn_description))

        // TextView marquee scrolling needs the view to be selected and single-line; whether it
        // scrolls also depends on the view's ellipsize setting.
        binding.titleText.isSelected = true
        binding.titleText.setSingleLine()

        binding.accountText.isSelected = true
        binding.accountText.setSingleLine()

        val isCopyEnabled: Boolean = Constants2.FLAG_COPY

        // The long click always returns true, so it consumes the event and no plain click follows
        // it.
        itemView.setOnClickListener { handleItemClick() }
        itemView.setOnLongClickListener { handleItemLongClick(); true }

        // The delete button reports its position through onRefreshClick, and the edit button below
        // reports through onDeleteClick.
        binding.deleteButton.let {
            it.contentDescription = LocalizedStrings.string(R.string.totp_dialog_delete_item_title)
            it.setOnClickListener {
                callback.onRefreshClick(adapterPosition)
            }
        }

        binding.editAccountButton.setOnClickListener {
            callback.onDeleteClick(adapterPosition)
        }

        // On ACTION_DOWN the handle hands this holder to the listener. Returning false leaves the
        // touch unconsumed, so the rest of the gesture still reaches other handlers.
        binding.handlerImage.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN)
                callback.onViewHolderBound(this)
            false
        }
    }

    /**
     * Restores the non-edit look that bindEditMode changes. Without it, a recycled holder could
     * keep a red title or visible delete and edit buttons.
     */
    private fun resetRow() {
        binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.totp_title_color))
        binding.deleteButton.visibility = View.INVISIBLE
        binding.editAccountButton.visibility = View.GONE

        // Inside with, binding resolves to totpView's own binding, the same editable and read-only
        // views that bindEditMode toggles.
        with(binding.totpView) {
            binding.editableContent.visibility = View.VISIBLE
            binding.readOnlyContent.visibility = View.VISIBLE
            editMode = false
        }
    }

    /**
     * The order of checks matters: locked comes first, so an entry that is both locked and
     * inactive asks for a sync rather than an add.
     */
    private fun handleItemClick() {
        if (binding.totpView.locked)
            callback.onSyncRequested()
        else if (binding.totpView.inactive) {
            callback.onAddClick()
        } else
            callback.onEditClick(adapterPosition)
    }

    private fun handleItemLongClick() {
        callback.onSwipeDelete(adapterPosition)
    }

    private fun bindTotp(totp: Totp) {
        binding.titleText.text = totp.title
        binding.accountText.text = totp.account

        with(binding.totpView) {
            // The same click and long-click handling is attached to the code view, so taps on it
            // act like taps on the row.
            setClickListeners({ handleItemClick() }, { handleItemLongClick() })
        }

        // The progress maximum is set from the entry's interval before the countdown starts, so
        // the bar is scaled correctly from the first tick.
        binding.totpView.setMaxProgressBarSec(totp.interval)
        binding.totpView.startCountdown(totp)
        binding.totpView.updateRemainingSeconds(totp)

        when (totp.type) {
            TotpType.WORKSTATION -> {
                binding.osImage.visibility = View.VISIBLE
                // The OS name is uppercased, so "windows" and "Windows" both match. A null or
                // unknown OS gets the generic ic_cp_others icon.
                val drawable = when (totp.workstationOs?.uppercase()) {
                    "WINDOWS" -> ContextCompat.getDrawable(context, R.drawable.ic_cp_windows)
                    "MACOS" -> ContextCompat.getDrawable(context, R.drawable.ic_cp_mac)
                    else -> ContextCompat.getDrawable(context, R.drawable.ic_cp_others)
                }
                binding.osImage.setImageDrawable(drawable)
            }

            TotpType.SECURE_AUTH_TOTP -> {
                binding.osImage.visibility = View.VISIBLE
                binding.osImage.setImageDrawable(
                    ContextCompat.getDrawable(context, R.drawable.ic_secureauth_logo)
                )
            }

            else -> {
                binding.osImage.visibility = View.GONE
            }
        }

        binding.licenseNameText.text = totp.displayName
    }

    fun bind(totp: Totp, lockStateEnabled: Boolean) {

        // Set initial locked state
        if (lockStateEnabled) {
            // When lock state is enabled, the locked flag is set from totp.isEnabled. Otherwise
            // the entry is always unlocked.
            setLocked(totp.isEnabled)
        } else {
            binding.totpView.locked = false
        }

        binding.totpView.inactive = totp.isHidden
        // resetRow runs before bindTotp, so leftover edit-mode state is cleared before the new
        // content is drawn.
        resetRow()
        bindTotp(totp)

        val color = ContextCompat.getColor(context, R.color.totp_title_color)
        // The icon tint is set again on every normal bind because bindEditMode changes it to the
        // secondary text color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.osImage.colorFilter = BlendModeColorFilter(color, BlendMode.SRC_ATOP)
        } else {
            binding.osImage.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * Does not call resetRow or change the locked or inactive flags. It adds the edit look on top
     * of whatever those flags already are.
     */
    fun bindEditMode(totp: Totp) {
        bindTotp(totp)


        binding.titleText.setTextColor(ContextCompat.getColor(context, R.color.color_red))
        var categoryColor = ContextCompat.getColor(context, R.color.color_secondary_text)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.osImage.colorFilter = BlendModeColorFilter(categoryColor, BlendMode.SRC_ATOP)
        } else {
            binding.osImage.setColorFilter(categoryColor, PorterDuff.Mode.SRC_ATOP)
        }
        binding.totpView.editMode = true

        // WORKSTATION entries stay read-only with gray titles. TOTP and SECURE_AUTH_TOTP entries
        // show the delete and edit controls. Other types keep whatever edit views were already
        // there.
        when (totp.type) {
            TotpType.WORKSTATION -> {
                binding.titleText.setTextColor(categoryColor)
                binding.deleteButton.visibility = View.INVISIBLE
                binding.editAccountButton.visibility = View.GONE
                binding.totpView.binding.editableContent.visibility = View.GONE
                binding.totpView.binding.readOnlyContent.visibility = View.VISIBLE
            }

            TotpType.SECURE_AUTH_TOTP, TotpType.TOTP -> {
                binding.deleteButton.visibility = View.VISIBLE
                binding.editAccountButton.visibility = View.VISIBLE
                binding.totpView.binding.editableContent.visibility = View.VISIBLE
                binding.totpView.binding.readOnlyContent.visibility = View.GONE
            }

            else -> {}
        }
    }

    fun setLocked(locked: Boolean) {
        binding.totpView.locked = locked

    }

    /**
     * updateCode restarts the countdown with the given entry, while updateTimer only refreshes the
     * remaining seconds.
     */
    fun updateCode(totp: Totp) = binding.totpView.startCountdown(totp)

    fun updateTimer(totp: Totp) = binding.totpView.updateRemainingSeconds(totp)
}
