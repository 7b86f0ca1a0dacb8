/*
 * Binds one user profile, wrapped in an ExpandableItem, to a list row that shows the profile's
 * name, email and security strength, with a collapsible child section of buttons for adding the
 * missing security factors. The constructor sets the static localized labels once, and bind()
 * fills every value that changes per item each time the row is reused. The expanded or collapsed
 * state is kept in the shared AppPrefs.isProfileCollapsed flag rather than per item: bind() reads
 * it, and the toggle handler updateExpandIcon() writes it back. Each button click is passed to the
 * ProfileActionListener, so this holder only displays state and never changes the profile.
 */
package app.banner

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import app.ui.binding.ListItemProfileStrengthBinding
import app.ui.listeners.ProfileActionListener
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableItem
import prefs.AppPrefs
import secureauth.android.token.R

/**
 * The header group's toggle button and strength area open and close the child section; when the
 * strength count is 4, bind() hides that section and the toggle.
 */
class ProfileViewHolder(
    private val binding: ListItemProfileStrengthBinding,
    private val callback: ProfileActionListener
) :
    ExpandableViewHolder(binding) {

    /**
     * Taken from the inflated row, so resources and colors resolve against the row's own context
     * and theme.
     */
    private val context: Context = itemView.context

    /**
     * Labels that never depend on the bound item are set once per holder here, not on every bind.
     */
    init {
        with(binding.layoutGroup) {
            btnEditProfile.text = LocalizedStrings.string(context.getString(R.string.profile_v3_profile))
            btnDevices.text = LocalizedStrings.string(context.getString(R.string.profile_v3_devices))
            textAuthProfile.text = LocalizedStrings.string(context.getString(R.string.profile_v3_auth_profile))
            textStrength.text = LocalizedStrings.string(context.getString(R.string.profile_v3_strength))
            btnToggle.text = LocalizedStrings.string(context.getString(R.string.profile_add_more_security_factors))
        }
        with(binding.layoutChild) {
            btnAddPrimaryEmail.text = LocalizedStrings.string(context.getString(R.string.profile_your_primary_email_address))
            btnAddAdditionalEmails.text = LocalizedStrings.string(context.getString(R.string.profile_add_additional_email))
        }
        // Name and email are kept to one line and put in the selected state, which the layout may
        // use for scrolling text that is too long.
        with(binding.layoutGroup.textName) {
            isSelected = true
            setSingleLine()
        }
        with(binding.layoutGroup.textEmail) {
            isSelected = true
            setSingleLine()
        }
    }

    /**
     * The lint check is suppressed because the name and percentage are built by string templates,
     * not from resources.
     */
    @SuppressLint("SetTextI18n")
    fun bind(expandableItem: ExpandableItem<UserProfileResponse>) {
        // Listeners are set again on every bind so that, once the holder is reused, they act on
        // the current expandableItem and not on one bound earlier.
        binding.layoutGroup.btnToggle.setOnClickListener {
            updateExpandIcon(expandableItem)
        }

        binding.layoutGroup.profileStrength.setOnClickListener {
            updateExpandIcon(expandableItem)
        }

        // This one preference is shared by every profile row, so it overrides whatever expanded
        // value the item had; expanded is always set to its inverse, and the child section and +/-
        // icon follow it.
        val isProfileCollapsed = AppPrefs.isProfileCollapsed
        if (isProfileCollapsed) {
            expandableItem.expanded = isProfileCollapsed.not()
            setChildVisibility(false)
            binding.layoutGroup.btnToggle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context, R.drawable.ic_add_black_24dp),
                null
            )
        } else {
            expandableItem.expanded = isProfileCollapsed.not()
            setChildVisibility(true)
            binding.layoutGroup.btnToggle.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(context, R.drawable.ic_remove_black_24dp),
                null
            )
        }

        binding.layoutGroup.btnEditProfile.setOnClickListener {
            callback.openAuthProfile()
        }

        binding.layoutGroup.btnDevices.setOnClickListener {
            callback.openDevices()
        }

        binding.layoutChild.btnAddPrimaryEmail.setOnClickListener {
            callback.addPrimaryEmail()
        }

        binding.layoutChild.btnAddPhoneNumber.setOnClickListener {
            callback.addPhoneNumber()
        }

        binding.layoutChild.btnAddQuestion.setOnClickListener {
            callback.addSecurityQuestion()
        }

        binding.layoutChild.btnAddAdditionalEmails.setOnClickListener {
            callback.addAdditionalEmail()
        }

        // Only firstName decides between the full name and the uppercased "add your name" prompt;
        // an empty lastName still leaves a trailing space after the first name.
        val item = expandableItem.item

        binding.layoutGroup.textName.text = if (item.firstName.isNotEmpty()) {
            "${item.firstName} ${item.lastName}"
        } else {
            LocalizedStrings.string(context.getString(R.string.profile_v3_add_your_name)).uppercase()
        }

        // item.emails must hold at least one entry, because index 0 is read without a check; this
        // text may be replaced further down.
        binding.layoutGroup.textEmail.text = item.emails[0].email

        val color: Int
        val background: Drawable?
        var visibility = View.VISIBLE

        // The count picks the tint and the toggle background. Counts 0 and 1 share the zero_or_25
        // background and differ only in color, and any value outside 0 to 4 gets the count-0
        // style.
        when (item.getStrengthCount()) {
            0 -> {
                color = ContextCompat.getColor(context, R.color.color_profile_0)
                background =
                    ContextCompat.getDrawable(context, R.drawable.button_profile_zero_or_25)
            }
            1 -> {
                color = ContextCompat.getColor(context, R.color.color_profile_25)
                background =
                    ContextCompat.getDrawable(context, R.drawable.button_profile_zero_or_25)
            }
            2 -> {
                color = ContextCompat.getColor(context, R.color.color_profile_50)
                background =
                    ContextCompat.getDrawable(context, R.drawable.button_profile_50)
            }
            3 -> {
                color = ContextCompat.getColor(context, R.color.color_profile_75)
                background =
                    ContextCompat.getDrawable(context, R.drawable.button_profile_75)
            }
            // At full strength there is nothing left to add, so the toggle is hidden and the
            // section is forced closed, overriding the preference branch above. AppPrefs is not
            // updated here, so a lower count later on returns to the saved state.
            4 -> {
                color = ContextCompat.getColor(context, R.color.color_profile_100)
                background =
                    ContextCompat.getDrawable(context, R.drawable.button_profile_100)
                visibility = View.GONE
                expandableItem.expanded = false
                setChildVisibility(false)
            }
            else -> {
                color = ContextCompat.getColor(context, R.color.color_profile_0)
                background =
                    ContextCompat.getDrawable(context, R.drawable.button_profile_zero_or_25)
            }
        }

        // The same color tints the shield, the percentage and its suffix character, so all of them
        // match the strength level.
        with(binding.layoutGroup) {
            btnToggle.background = background
            btnToggle.visibility = visibility

            textPercentage.text = "${item.getStrengthPecentage()}"
            imageShield.setColorFilter(color)
            textPercentage.setTextColor(color)
            textPercentageChar.setTextColor(color)
        }

        val inactiveCheckMarkDrawable: Drawable?
        val activeCheckMarkDrawable: Drawable?

        // The check mark is tinted with the strength color for a factor in place, the open mark
        // with the primary text color for one still to add.
        inactiveCheckMarkDrawable = ContextCompat.getDrawable(context, R.drawable.ic_check)
        // On API 29 (Q) and above the BlendMode filter is used; older versions take the PorterDuff
        // overload. SRC_ATOP keeps the icon's shape and replaces its color.
        inactiveCheckMarkDrawable?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                it.colorFilter =
                    (BlendModeColorFilter(color, BlendMode.SRC_ATOP))
            } else {
                it.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }

        // If getDrawable returns null, the safe calls skip the tint and the buttons below get no
        // start icon.
        activeCheckMarkDrawable = ContextCompat.getDrawable(context, R.drawable.ic_uncheck)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            activeCheckMarkDrawable?.colorFilter =
                (BlendModeColorFilter(
                    (ContextCompat.getColor(
                        context,
                        R.color.color_primary_text
                    )), BlendMode.SRC_ATOP
                ))
        } else {
            activeCheckMarkDrawable?.setColorFilter(
                (ContextCompat.getColor(
                    context,
                    R.color.color_primary_text
                )), PorterDuff.Mode.SRC_ATOP
            )
        }

        // The button is disabled once a primary email exists, so a finished factor can't be
        // started again.
        binding.layoutChild.btnAddPrimaryEmail.isEnabled = item.isPrimaryEmailSet().not()
        binding.layoutChild.btnAddPrimaryEmail.setCompoundDrawablesRelativeWithIntrinsicBounds(
            if (item.isPrimaryEmailSet()) inactiveCheckMarkDrawable else activeCheckMarkDrawable,
            null,
            null,
            null
        )

        // There are three phone states. A confirmed phone wins even when phoneNumber is empty. A
        // stored but unconfirmed number gets the "verify" prompt. No number gets the "add" prompt.
        // Only the confirmed state disables the button.
        if (item.phoneConfirmed) {
            binding.layoutChild.btnAddPhoneNumber.isEnabled = false

            binding.layoutChild.btnAddPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                inactiveCheckMarkDrawable,
                null,
                null,
                null
            )
            binding.layoutChild.btnAddPhoneNumber.text = LocalizedStrings.string(
                binding.layoutChild.btnAddPhoneNumber.context.getString(R.string.profile_your_phone_number_is_verified)
            )
        } else if (item.phoneNumber.isNotEmpty()) {
            binding.layoutChild.btnAddPhoneNumber.text = LocalizedStrings.string(
                binding.layoutChild.btnAddPhoneNumber.context.getString(R.string.profile_verify_your_phone_number)
            )
            binding.layoutChild.btnAddPhoneNumber.isEnabled = true

            binding.layoutChild.btnAddPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                activeCheckMarkDrawable,
                null,
                null,
                null
            )
        } else {
            binding.layoutChild.btnAddPhoneNumber.text = LocalizedStrings.string(
                binding.layoutChild.btnAddPhoneNumber.context.getString(R.string.profile_add_your_phone_number)
            )

            binding.layoutChild.btnAddPhoneNumber.isEnabled = true

            binding.layoutChild.btnAddPhoneNumber.setCompoundDrawablesRelativeWithIntrinsicBounds(
                activeCheckMarkDrawable,
                null,
                null,
                null
            )
        }

        // Any non-empty question counts as set up; the button is then disabled and shows the check
        // mark.
        if (item.question.isNotEmpty()) {
            binding.layoutChild.btnAddQuestion.isEnabled = false
            binding.layoutChild.btnAddQuestion.setCompoundDrawablesRelativeWithIntrinsicBounds(
                inactiveCheckMarkDrawable,
                null,
                null,
                null
            )

            binding.layoutChild.btnAddQuestion.text = LocalizedStrings.string(
                binding.layoutChild.btnAddQuestion.context.getString(R.string.profile_security_question_in_place)
            )
        } else {
            binding.layoutChild.btnAddQuestion.isEnabled = true
            binding.layoutChild.btnAddQuestion.text = LocalizedStrings.string(
                binding.layoutChild.btnAddQuestion.context.getString(R.string.profile_add_security_question)
            )

            binding.layoutChild.btnAddQuestion.setCompoundDrawablesRelativeWithIntrinsicBounds(
                activeCheckMarkDrawable,
                null,
                null,
                null
            )
        }

        // This has to run after the emails[0] assignment above: with two or more emails, the
        // single address is replaced by the localized "multiple emails" label.
        if (item.emails.size >= 2) {
            binding.layoutGroup.textEmail.text =
                LocalizedStrings.string(context.getString(R.string.profile_v3_multiple_emails))
        }

    }

    /**
     * Shared by the toggle button and the strength area.
     */
    private fun updateExpandIcon(item: ExpandableItem<UserProfileResponse>) {
        // item.expanded is read only after bindExpandable, so the saved preference and the icon
        // reflect whatever state that call leaves behind.
        bindExpandable(item)
        // The inverse is stored because the preference records "collapsed", and bind() reads it
        // back as expanded = !collapsed.
        AppPrefs.setProfileCollapsed(item.expanded.not())
        // A minus icon marks an open section and a plus icon a closed one, matching the icons
        // bind() chooses.
        val drawable: Drawable? = if (item.expanded) {
            ContextCompat.getDrawable(context, R.drawable.ic_remove_black_24dp)
        } else {
            ContextCompat.getDrawable(context, R.drawable.ic_add_black_24dp)
        }
        binding.layoutGroup.btnToggle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
    }

}
