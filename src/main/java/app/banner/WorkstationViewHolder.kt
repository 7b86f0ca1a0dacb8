/*
 * Binds one expandable workstation row: a header with icon, title, subtitle and status, and a
 * child panel with lock and logout buttons and a TOTP view. bind is the entry point. It sets the
 * icon and its tint from persistence and operating system, and fills the title and subtitle. Then
 * applyStateStyling restyles the title, status and buttons by session state, and for
 * non-persistent rows bindSessionState overwrites the title and status again, so the order of
 * these calls decides which text wins. showPendingAction, setTotpLocked, bindTotp and refreshTotp
 * change parts of a row that is already bound.
 */
package app.banner

import app.account.LockStatus
import android.annotation.SuppressLint
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import app.ui.binding.WorkstationItemBinding
import com.bravora.android.sdk.api.WorkstationCommand
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableItem
import app.account.pairing.VdiLogoutPolicy
import secureauth.android.token.R

/**
 * Keeps the generated binding for the holder's whole life; every view it touches is reached
 * through binding.group (header) or binding.child (expanded panel).
 */
class WorkstationViewHolder(
    private val binding: WorkstationItemBinding,
) : ExpandableViewHolder(binding) {
    private val context = itemView.context

    /**
     * Runs once per holder, not per bind, so these settings persist when a recycled holder is
     * bound to another workstation.
     */
    init {
        binding.group.btnSettings.contentDescription = LocalizedStrings
            .string(context.getString(R.string.workstations_row_this_workstation_settings_description))

        binding.group.textTitle.apply {
            isSelected = true
            setSingleLine()
        }
    }

    /**
     * Only called from bind for rows whose persistent flag is exactly false, after
     * applyStateStyling, so its title colour and status text replace the ones set there.
     */
    private fun bindSessionState(workstation: WorkstationResponse) {
        // Overrides the unconditional isVisible = true set earlier in bind, so the policy alone
        // decides whether non-persistent rows show a logout button.
        binding.child.logoutButton.isVisible = !VdiLogoutPolicy.isVdiHideLogout()

        // A null name becomes an empty string, giving spans over 0..0 rather than a failure.
        val name = workstation.name.orEmpty().uppercase()

        binding.group.textTitle.text = SpannableStringBuilder(name).apply {
            setSpan(StyleSpan(Typeface.BOLD), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(binding.group.textTitle.context, R.color.vdi_title_color)
                ),
                0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        // Button enablement is not changed here; it stays as applyStateStyling left it, and other
        // states just clear the status.
        when (workstation.sessionState) {
            LockStatus.LOCKED -> {
                with(binding.group.textStatus) {
                    text = LocalizedStrings.string(context.getString(R.string.workstations_row_btn_locked))
                        .uppercase()
                        .let { " • $it" }
                    setTextColor(ContextCompat.getColor(context, R.color.color_secondary_text))
                }
            }

            LockStatus.UNLOCKED -> {
                with(binding.group.textStatus) {
                    text = LocalizedStrings.string(context.getString(R.string.workstations_unlocked))
                        .uppercase()
                        .let { " • $it" }
                    setTextColor(ContextCompat.getColor(context, R.color.color_secondary_text))
                }
            }

            else -> {
                binding.group.textStatus.text = ""
            }
        }
    }

    /**
     * Picks title styling, status text and button enablement from the session state; called from
     * bind after the plain title and the icon tint are set.
     */
    private fun applyStateStyling(workstation: WorkstationResponse) {
        val accentColor = ContextCompat.getColor(context, R.color.totp_title_color)
        val secondaryColor = ContextCompat.getColor(context, R.color.color_secondary_text)

        val name = workstation.name.orEmpty()

        when (workstation.sessionState) {
            LockStatus.LOCKED -> {
                binding.group.textTitle.text = SpannableStringBuilder(name.uppercase()).apply {
                    setSpan(ForegroundColorSpan(accentColor), 0, name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                binding.group.textStatus.text =
                    LocalizedStrings.string(context.getString(R.string.workstations_row_btn_locked)).uppercase()
                        .let { " • $it" }
                binding.group.textStatus.setTextColor(secondaryColor)

                // Lock disabled with logout enabled is the one combination for which
                // updateActionButtons shows the "locked" label on the lock button.
                updateActionButtons(isLockEnabled = false, isLogoutEnabled = true)
            }

            LockStatus.UNLOCKED -> {
                binding.group.textTitle.text = SpannableStringBuilder(name.uppercase()).apply {
                    setSpan(ForegroundColorSpan(accentColor), 0, name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                binding.group.textStatus.text =
                    LocalizedStrings.string(context.getString(R.string.workstations_unlocked)).uppercase()
                        .let { " • $it" }
                binding.group.textStatus.setTextColor(secondaryColor)

                updateActionButtons(isLockEnabled = true, isLogoutEnabled = true)
            }

            // A logged-out row greys its icon, replacing the accent or VDI tint bind applied just
            // before, and disables both buttons.
            LockStatus.LOGGED_OUT -> {
                // BlendModeColorFilter exists only from API 29 (Q); older devices get the
                // equivalent PorterDuff SRC_ATOP filter.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    binding.group.imageWorkstationGroup.colorFilter =
                        BlendModeColorFilter(secondaryColor, BlendMode.SRC_ATOP)
                } else {
                    binding.group.imageWorkstationGroup.setColorFilter(
                        secondaryColor, PorterDuff.Mode.SRC_ATOP
                    )
                }
                binding.group.textTitle.text = SpannableStringBuilder(name.uppercase()).apply {
                    setSpan(StyleSpan(Typeface.BOLD), 0, name.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(ForegroundColorSpan(secondaryColor), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                binding.group.textStatus.text = ""

                updateActionButtons(isLockEnabled = false, isLogoutEnabled = false)
            }

            // The title keeps the unstyled name from bind and only gets a text colour; both
            // buttons are enabled directly, so their labels and icons are not touched here.
            LockStatus.UNKNOWN -> {
                binding.group.textTitle.setTextColor(accentColor)
                binding.group.textStatus.text = ""

                binding.child.logoutButton.isEnabled = true
                binding.child.lockButton.isEnabled = true
            }

            else -> Unit
        }
    }

    /**
     * Sets label, icon and enabled state of both child buttons for one session state.
     */
    private fun updateActionButtons(
        isLockEnabled: Boolean,
        isLogoutEnabled: Boolean,
    ) {
        val lockButton = binding.child.lockButton

        // Examples: (false, true) from LOCKED gives the locked label; (true, true) from UNLOCKED
        // and (false, false) from LOGGED_OUT give the lock label.
        val lockTextKey = if (!isLockEnabled && isLogoutEnabled) {
            R.string.workstations_row_btn_locked
        } else {
            R.string.workstations_row_lock
        }

        lockButton.text =
            LocalizedStrings.string(lockButton.context.getString(lockTextKey))
        // The icon is reassigned on every call, so each state shows the same lockpad icon whatever
        // the label.
        lockButton.icon = ContextCompat.getDrawable(
            lockButton.context,
            R.drawable.ic_lockpad_locked
        )
        lockButton.isEnabled = isLockEnabled

        val logoutButton = binding.child.logoutButton
        logoutButton.icon = ContextCompat.getDrawable(
            logoutButton.context,
            R.drawable.ic_logout
        )
        logoutButton.isEnabled = isLogoutEnabled
    }

    /**
     * The lint suppression covers the subtitle built by string concatenation below.
     */
    @SuppressLint("SetTextI18n")
    fun bind(expandableItem: ExpandableItem<WorkstationResponse>, totpLockStateEnabled: Boolean) {
        val workstation = expandableItem.item


        val accentColor = ContextCompat.getColor(context, R.color.totp_title_color)
        val accentVdiColor = ContextCompat.getColor(context, R.color.vdi_icon_surface)

        // The lock flag is set, or cleared for rows bound while locking is off, before the TOTP
        // view receives the workstation.
        if (totpLockStateEnabled)
            setTotpLocked(true)
        else
            binding.child.totpView.locked = false

        binding.child.totpView.updateWorkstation(workstation)

        // Only an explicit false counts as non-persistent; a null persistent flag gets an
        // operating-system icon. Example: "macOS" uppercases to "MACOS" and gets the Mac icon,
        // while a null operating system falls to the generic icon.
        val iconRes =
            if (workstation.persistent == false)
                R.drawable.ic_vdi
            else {
                when (workstation.operatingSystem?.uppercase()) {
                    "WINDOWS" -> R.drawable.ic_cp_windows
                    "MACOS" -> R.drawable.ic_cp_mac
                    else -> R.drawable.ic_cp_others
                }
            }

        val icon = ContextCompat.getDrawable(context, iconRes)
        binding.group.imageWorkstationGroup.setImageDrawable(icon)

        // Same API split as in applyStateStyling; the tint is the VDI colour for non-persistent
        // rows and the accent colour otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.group.imageWorkstationGroup.colorFilter = BlendModeColorFilter(
                if (workstation.persistent == false) accentVdiColor else accentColor,
                BlendMode.SRC_ATOP
            )
        } else {
            binding.group.imageWorkstationGroup.setColorFilter(
                if (workstation.persistent == false) accentVdiColor else accentColor,
                PorterDuff.Mode.SRC_ATOP
            )
        }

        // Plain text first; applyStateStyling replaces it with a bold, uppercased, coloured
        // version for LOCKED, UNLOCKED and LOGGED_OUT.
        binding.group.textTitle.text = workstation.name
        // With both fields null the subtitle is a single space.
        binding.group.textSubtitle.text = "${workstation.username.orEmpty()} ${workstation.domainName.orEmpty()}"

        binding.group.ivPinned.isVisible = workstation.pinned

        binding.child.logoutButton.text =
            LocalizedStrings.string(context.getString(R.string.workstations_row_btn_log_out))
        // Reset on every bind because bindSessionState may hide the button on a non-persistent
        // row, and holders are reused.
        binding.child.logoutButton.isVisible = true

        applyStateStyling(workstation)

        // TOTP view and settings button show for persistent or null-flag rows; the VDI badge shows
        // only for an explicit false.
        binding.child.totpView.isVisible = workstation.persistent != false
        binding.group.btnSettings.isVisible = workstation.persistent != false
        binding.group.vdiBadge.isVisible = workstation.persistent == false

        if (workstation.persistent == false)
            bindSessionState(workstation)

        // Applied last, from the item's expanded flag.
        setChildVisibility(expandableItem.expanded)
    }

    /**
     * Also used by bind; changes only the TOTP view's lock flag.
     */
    fun setTotpLocked(locked: Boolean) {
        binding.child.totpView.locked = locked
    }

    /**
     * Feeds a new workstation value to the TOTP view without touching header text, icon or
     * buttons.
     */
    fun bindTotp(workstationItem: ExpandableItem<WorkstationResponse>) {
        binding.child.totpView.updateWorkstation(workstationItem.item)
    }

    /**
     * Lets the TOTP view recolour its remaining-time display from the item without a full rebind.
     */
    fun refreshTotp(workstationItem: ExpandableItem<WorkstationResponse>) {
        binding.child.totpView.updateRemainingColors(workstationItem.item)
    }

    fun getBinding(): WorkstationItemBinding = binding

    /**
     * Marks a command as in progress: the status shows the pending text, and for non-VDI rows the
     * acting button gets a white spinner and is disabled. For VDI rows that button stays enabled
     * and gets no spinner.
     */
    fun showPendingAction(action: WorkstationCommand, isVDI: Boolean) {
        val spinner = CircularProgressDrawable(context).apply {
            setStyle(CircularProgressDrawable.LARGE)
            setColorSchemeColors(Color.WHITE)
            // Bounds are twice the sum of the centre radius and stroke width, so the spinner is square.
            // setCompoundDrawables draws nothing for a drawable without bounds, so they must be
            // set here.
            setBounds(0, 0, (centerRadius + strokeWidth).toInt() * 2,
                (centerRadius + strokeWidth).toInt() * 2)
        }

        // Commands other than LOCK and LOGOUT change nothing in the row.
        when (action) {
            WorkstationCommand.LOCK -> {
                binding.group.textStatus.text =
                    LocalizedStrings.string(context.getString(R.string.workstations_row_btn_pending)).uppercase()
                        .let { " • $it" }

                if (!isVDI) {
                        binding.child.lockButton.setCompoundDrawables(spinner, null, null, null)
                        binding.child.lockButton.isEnabled = false
                    } else {
                        binding.child.lockButton.isEnabled = true
                    }
            }

            WorkstationCommand.LOGOUT -> {
                binding.group.textStatus.text =
                    LocalizedStrings.string(context.getString(R.string.workstations_row_btn_pending)).uppercase()
                        .let { " • $it" }

                if (!isVDI) {
                    binding.child.logoutButton.setCompoundDrawables(spinner, null, null, null)
                    binding.child.logoutButton.isEnabled = false
                } else {
                    binding.child.logoutButton.isEnabled = true
                }
            }

            else -> Unit
        }

        // Animation starts only here, after the spinner is attached where needed; it keeps running
        // until something replaces the button's drawable.
        spinner.start()
    }
}
