/*
 * Renders the profile-strength card: a group row with a strength percentage and workstation and
 * device counts, plus a collapsible child list of security-factor buttons. bind reads two user
 * settings from SdkFacade.primaryAccount to decide which parts appear. It then colours the card by
 * strength count and marks each factor as done or pending. toggleExpanded passes the item to
 * bindExpandable, stores the collapsed state in AppPrefs and swaps the toggle icon. Clicks go out
 * through ProfileActionListener. refresh redraws only the workstation indicator from SessionState,
 * so it can run without a full rebind.
 */
package app.banner

import android.annotation.SuppressLint
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import app.account.LockStatus
import app.account.SdkFacade
import prefs.AppPrefs
import app.ui.binding.ProfileStrengthBinding2
import app.ui.listeners.ProfileActionListener
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.soldenix.common.SessionState
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableItem
import secureauth.android.token.R

/**
 * The expanded state lives on the ExpandableItem and in AppPrefs; the holder itself keeps only the
 * context and the binding.
 */
class ProfileSettingsViewHolder(
    private val binding: ProfileStrengthBinding2,
    private val callback: ProfileActionListener
) : ExpandableViewHolder(binding) {

    /**
     * Taken once from the row view and used for every resource and colour lookup below.
     */
    private val context = itemView.context

    /**
     * Labels that do not depend on the bound item are set once per holder here. The phone and
     * question button texts change with the profile, so bind sets those instead.
     */
    init {
        // Localize static labels
        binding.groupItem.textWorkstations.text =
            LocalizedStrings.string(context.getString(R.string.profile_workstations))
        binding.groupItem.textDevices.text =
            LocalizedStrings.string(context.getString(R.string.profile_devices))
        binding.groupItem.textAuthProfile.text =
            LocalizedStrings.string(context.getString(R.string.profile_auth_profile))
        binding.groupItem.textStrength.text =
            LocalizedStrings.string(context.getString(R.string.profile_strength))
        binding.groupItem.textProfile.text =
            LocalizedStrings.string(context.getString(R.string.profile_text_profile))
        binding.groupItem.btnToggle.text =
            LocalizedStrings.string(context.getString(R.string.profile_add_more_security_factors))
        // Child buttons
        binding.childItem.btnAddPrimaryEmail.text =
            LocalizedStrings.string(context.getString(R.string.profile_your_primary_email_address))
        binding.childItem.btnAddAdditionalEmails.text =
            LocalizedStrings.string(context.getString(R.string.profile_add_additional_email))
    }

    /**
     * Both the toggle button click and the strength layout click call this, so the two behave the
     * same.
     */
    private fun toggleExpanded(item: ExpandableItem<UserProfileResponse>) {
        // Must run first, because the preference and icon below read item.expanded after
        // bindExpandable has handled the item.
        bindExpandable(item)
        // Persist the collapsed state of the profile section
        AppPrefs.setProfileCollapsed(!item.expanded)
        // Shows the minus icon when expanded and the plus icon when collapsed; bind uses the same
        // pair, so both paths show the same icon for the same state.
        val drawable = if (item.expanded) {
            ContextCompat.getDrawable(context, R.drawable.ic_remove_black_24dp)
        } else {
            ContextCompat.getDrawable(context, R.drawable.ic_add_black_24dp)
        }
        binding.groupItem.btnToggle.setCompoundDrawablesRelativeWithIntrinsicBounds(
            null,
            null,
            drawable,
            null
        )
    }

    @SuppressLint("SetTextI18n")
    fun bind(expandableItem: ExpandableItem<UserProfileResponse>) {
        // A missing primary account or settings object counts as false for both flags, which gives
        // the full card.
        val isProfileShieldWebModeEnabled =
            SdkFacade.primaryAccount?.userSettings?.disableShield ?: false
        val isSsoModeEnabled =
            SdkFacade.primaryAccount?.userSettings?.disableShieldAndProfile ?: false
        // SSO mode hides the divider and wrapper, while shield mode swaps the strength layout for
        // the plain profile row. Both flags can be true at once, and then both rules apply.
        binding.groupItem.viewDivider2.visibility = if (isSsoModeEnabled) View.GONE else View.VISIBLE
        binding.groupItem.constraintWrapper.visibility =
            if (isSsoModeEnabled) View.GONE else View.VISIBLE
        binding.groupItem.layoutProfileStrength.visibility =
            if (isProfileShieldWebModeEnabled) View.GONE else View.VISIBLE
        binding.groupItem.layoutProfile.visibility =
            if (isProfileShieldWebModeEnabled) View.VISIBLE else View.GONE

        // Listeners are set again on every bind, so a recycled holder acts on the item it was just
        // given, not on a previous one.
        binding.groupItem.btnToggle.setOnClickListener { toggleExpanded(expandableItem) }
        binding.groupItem.layoutProfileStrength.setOnClickListener {
            toggleExpanded(expandableItem)
        }
        // Children show only when the item is expanded and neither mode is on. Either mode forces
        // them hidden with the plus icon, whatever item.expanded says.
        if (!isProfileShieldWebModeEnabled && !isSsoModeEnabled && expandableItem.expanded) {
            setChildVisibility(true)
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_remove_black_24dp)
            binding.groupItem.btnToggle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                drawable,
                null
            )
        } else {
            setChildVisibility(false)
            val drawable = ContextCompat.getDrawable(context, R.drawable.ic_add_black_24dp)
            binding.groupItem.btnToggle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                drawable,
                null
            )
        }

        // Route navigation actions via callback
        binding.groupItem.layoutWorkstations.setOnClickListener { callback.openWorkstations() }
        binding.groupItem.layoutDevices.setOnClickListener { callback.openDevices() }
        binding.groupItem.layoutProfile.setOnClickListener { callback.openAuthProfile() }

        // Child item click bindings using callback interface
        binding.childItem.btnAddPrimaryEmail.setOnClickListener { callback.addPrimaryEmail() }
        binding.childItem.btnAddPhoneNumber.setOnClickListener { callback.addPhoneNumber() }
        binding.childItem.btnAddQuestion.setOnClickListener { callback.addSecurityQuestion() }
        binding.childItem.btnAddAdditionalEmails.setOnClickListener { callback.addAdditionalEmail() }

        val userProfileResponse = expandableItem.item
        var drawable: Drawable?
        val color: Int
        // Starts hidden in either mode. The strength switch can only hide it further (at count 4)
        // and never shows it again.
        var showBtnToggle = !isProfileShieldWebModeEnabled && !isSsoModeEnabled
        // Counts 0 and 1 share one background but use different colours, while 2, 3 and 4 each
        // have their own. Any other value, such as -1 or 5, falls back to the count-0 look.
        when (userProfileResponse.getStrengthCount()) {
            0 -> {
                drawable =
                    ContextCompat.getDrawable(context, R.drawable.button_profile_zero_or_25)
                color = ContextCompat.getColor(context, R.color.color_profile_0)
            }

            1 -> {
                drawable =
                    ContextCompat.getDrawable(context, R.drawable.button_profile_zero_or_25)
                color = ContextCompat.getColor(context, R.color.color_profile_25)
            }

            2 -> {
                drawable = ContextCompat.getDrawable(context, R.drawable.button_profile_50)
                color = ContextCompat.getColor(context, R.color.color_profile_50)
            }

            3 -> {
                drawable = ContextCompat.getDrawable(context, R.drawable.button_profile_75)
                color = ContextCompat.getColor(context, R.color.color_profile_75)
            }

            4 -> {
                drawable = ContextCompat.getDrawable(context, R.drawable.button_profile_100)
                color = ContextCompat.getColor(context, R.color.color_profile_100)
                // At count 4 the toggle button is hidden in every mode.
                showBtnToggle = false
            }

            else -> {
                drawable =
                    ContextCompat.getDrawable(context, R.drawable.button_profile_zero_or_25)
                color = ContextCompat.getColor(context, R.color.color_profile_0)
            }
        }

        binding.groupItem.btnToggle.background = drawable
        binding.groupItem.btnToggle.visibility = if (showBtnToggle) View.VISIBLE else View.GONE
        // The text comes straight from getStrengthPecentage with no formatting or clamping, and
        // the counts below are shown as raw integers.
        binding.groupItem.textPercentage.text = userProfileResponse.getStrengthPecentage().toString()
        binding.groupItem.textWorkstationCount.text =
            userProfileResponse.totalPairedWorkstations.toString()
        binding.groupItem.textDeviceCount.text =
            userProfileResponse.totalPairedDevices.toString()
        // The percentage number and its separate percent sign share the colour chosen above.
        binding.groupItem.textPercentage.setTextColor(color)
        binding.groupItem.textPercentageChar.setTextColor(color)

        // This is the same LED update that refresh runs on its own.
        updateWorkstationLed()

        // The check and unchecked icons are tinted once per bind and reused for each factor button
        // below. Either may be null, and then the button gets no start icon.
        val checked = ContextCompat.getDrawable(context, R.drawable.ic_check)
        if (checked != null) {
            val tint = ContextCompat.getColor(context, R.color.color_profile_100)
            // BlendModeColorFilter needs API 29 (Q), so older devices use the PorterDuff overload
            // with the same SRC_ATOP mode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                checked.setColorFilter(BlendModeColorFilter(tint, BlendMode.SRC_ATOP))
            } else {
                checked.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP)
            }
        }
        val unchecked = ContextCompat.getDrawable(context, R.drawable.ic_uncheck)
        if (unchecked != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                unchecked.setColorFilter(BlendModeColorFilter(ContextCompat.getColor(context,
                    R.color.color_primary_text), BlendMode.SRC_ATOP))
            } else {
                unchecked.setColorFilter(
                    ContextCompat.getColor(context, R.color.color_primary_text),
                    PorterDuff.Mode.SRC_ATOP
                )
            }
        }

        // Once a primary email is set, its button is disabled and shows the tinted check;
        // otherwise it stays clickable with the unchecked icon.
        binding.childItem.btnAddPrimaryEmail.isEnabled = !userProfileResponse.isPrimaryEmailSet()
        binding.childItem.btnAddPrimaryEmail.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (userProfileResponse.isPrimaryEmailSet()) checked else unchecked,
            null, null, null
        )

        // Confirmation is tested first, so a confirmed phone shows as verified even if phoneNumber
        // is empty. A number that is present but unconfirmed gets the verify text, and no number
        // gets the add text; both of these stay clickable.
        if (userProfileResponse.phoneConfirmed) {
            binding.childItem.btnAddPhoneNumber.isEnabled = false
            binding.childItem.btnAddPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                checked,
                null,
                null,
                null
            )
            binding.childItem.btnAddPhoneNumber.text =
                LocalizedStrings.string(binding.childItem.btnAddPhoneNumber.context.getString(R.string.profile_your_phone_number_is_verified))
        } else if (userProfileResponse.phoneNumber.length > 0) {
            binding.childItem.btnAddPhoneNumber.text =
                LocalizedStrings.string(binding.childItem.btnAddPhoneNumber.context.getString(R.string.profile_verify_your_phone_number))
            binding.childItem.btnAddPhoneNumber.isEnabled = true
            binding.childItem.btnAddPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                unchecked,
                null,
                null,
                null
            )
        } else {
            binding.childItem.btnAddPhoneNumber.text =
                LocalizedStrings.string(binding.childItem.btnAddPhoneNumber.context.getString(R.string.profile_add_your_phone_number))
            binding.childItem.btnAddPhoneNumber.isEnabled = true
            binding.childItem.btnAddPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                unchecked,
                null,
                null,
                null
            )
        }

        // Any non-empty question counts as done and disables the button, while an empty string
        // leaves it enabled with the add text.
        if (userProfileResponse.question.length > 0) {
            binding.childItem.btnAddQuestion.isEnabled = false
            binding.childItem.btnAddQuestion.setCompoundDrawablesRelativeWithIntrinsicBounds(
                checked,
                null,
                null,
                null
            )
            binding.childItem.btnAddQuestion.text =
                LocalizedStrings.string(binding.childItem.btnAddQuestion.context.getString(R.string.profile_security_question_in_place))
        } else {
            binding.childItem.btnAddQuestion.isEnabled = true
            binding.childItem.btnAddQuestion.text =
                LocalizedStrings.string(binding.childItem.btnAddQuestion.context.getString(R.string.profile_add_security_question))
            binding.childItem.btnAddQuestion.setCompoundDrawablesRelativeWithIntrinsicBounds(
                unchecked,
                null,
                null,
                null
            )
        }
    }

    private fun updateWorkstationLed() {
        // The LED shows when at least one workstation in SessionState reports UNLOCKED; an empty
        // list hides it.
        val live = SessionState.workstations.any { it.sessionState == LockStatus.UNLOCKED }
        binding.groupItem.ivWsLed.visibility = if (live) View.VISIBLE else View.GONE
    }

    /**
     * Lighter than bind: it updates only the LED and leaves counts, percentages and button states
     * as they were.
     */
    fun refresh() {
        updateWorkstationLed()
    }
}
