/*
 * Fills one editable profile row in a RecyclerView and picks what to show from the row's
 * ProfileField type. Each bind first runs resetViews, so a recycled row never keeps the buttons,
 * icons or text of the row it showed before. NAME rows let the user type and save a name. EMAIL
 * and PHONE rows show either a verified icon or a resend or verify button. QUESTION rows show the
 * stored question. Taps reach the callback with the adapter position read at tap time, and the
 * PHONE, NAME and QUESTION cases read userProfile, so setUserProfile must run before bind for new
 * data to show.
 */
package app.profile

import android.annotation.SuppressLint
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravora.android.sdk.api.models.response.UserProfileResponse
import com.soldenix.common.localization.LocalizedStrings
import app.ui.binding.ProfileEditBinding
import app.ui.listeners.ProfileActionListener2
import app.totp.convert.ProfileEditDefault
import app.totp.convert.ProfileField
import secureauth.android.token.R
import util.KeyboardUtils

class ProfileEditViewHolder(
    private var userProfile: UserProfileResponse,
    private val callback: ProfileActionListener2,
    private val binding: ProfileEditBinding
) : RecyclerView.ViewHolder(binding.getRoot()) {

    private val context = itemView.context

    /**
     * Puts every view that some branch of bind changes back to its default, including re-enabling
     * btnResend, which the click handler set in bindWithResend disables.
     */
    private fun resetViews() {
        binding.btnAction.visibility = View.GONE
        binding.ivVerified.visibility = View.GONE
        binding.tvWaiting.visibility = View.GONE
        binding.btnResend.visibility = View.GONE
        binding.btnResend.isEnabled = true
        binding.editValue.setText("")
        binding.editValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        binding.tvError.visibility = View.GONE
        binding.ivEdit.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    fun bind(profileEditDefault: ProfileEditDefault) {
        // Must come first: the branches below only switch views on and rely on this call to have
        // switched them off.
        resetViews()
        // Default save handler used by EMAIL, PHONE and QUESTION rows; the NAME branch replaces it
        // with its own listener below.
        binding.btnAction.setOnClickListener {
            KeyboardUtils.hideKeyboard(binding.editValue)
            binding.editValue.clearFocus()
            callback.onProfileValueChanged(adapterPosition, profileEditDefault.type, binding.editValue.editableText.toString())
        }

        when (profileEditDefault.type) {
            ProfileField.NAME -> {
                binding.ivEdit.visibility = View.INVISIBLE
                binding.editValue.apply {
                    // Blank parts are dropped: first name Ann and last name Lee give Ann Lee, a
                    // blank last name gives just Ann, and both blank give an empty field.
                    val firstName = userProfile.firstName.takeIf { !it.isNullOrBlank() } ?: ""
                    val lastName = userProfile.lastName.takeIf { !it.isNullOrBlank() }
                    setText(firstName + if (lastName != null) " $lastName" else "")
                    hint = LocalizedStrings.string(context.getString(R.string.profile_edit_add_your_name_hint))
                    isEnabled = true
                    clearFocus()
                }
                // The save button shows only while the name field has focus; losing focus hides it
                // and the keyboard.
                binding.editValue.setOnFocusChangeListener { v, hasFocus ->
                    if (!hasFocus) {
                        binding.btnAction.visibility = View.GONE
                        KeyboardUtils.hideKeyboard(v)
                    } else binding.btnAction.visibility = View.VISIBLE
                }
                // Done is always consumed, but focus leaves the field only when it holds non-blank
                // text, so an empty name keeps the keyboard open.
                binding.editValue.setOnEditorActionListener { v, actionId, event ->
                    return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (binding.editValue.text.toString().trim().isNotBlank()) {
                            v?.clearFocus()
                            KeyboardUtils.hideKeyboard(binding.editValue)
                        }
                        true
                    } else false
                }
                binding.btnAction.apply {
                    text = LocalizedStrings.string(context.getString(R.string.profile_edit_save_name))
                    setTextColor(ContextCompat.getColor(context, R.color.color_primary_accent))
                    background = ContextCompat.getDrawable(context, R.drawable.button_white_border5_lightblue)
                }
                // Replaces the handler set at the top of bind. A blank name keeps the button
                // visible, yet the value is reported to the callback whether it is blank or not.
                binding.btnAction.setOnClickListener {
                    if (binding.editValue.text.toString().trim().isBlank())
                        binding.btnAction.visibility = View.VISIBLE
                    else {
                        binding.btnAction.visibility = View.GONE
                        binding.editValue.clearFocus()
                        KeyboardUtils.hideKeyboard(binding.editValue)
                    }
                    callback.onProfileValueChanged(adapterPosition, profileEditDefault.type, binding.editValue.editableText.toString())
                }
            }
            ProfileField.EMAIL -> {
                // A null email leaves the row as resetViews left it.
                profileEditDefault.email?.let { email ->
                    binding.editValue.setText(email.email)
                    if (email.verified) binding.ivVerified.visibility = View.VISIBLE
                    else {
                        // An unverified email turns the action button into a resend button, and
                        // its taps go through the default handler, which reports the field text.
                        binding.btnAction.apply {
                            text = LocalizedStrings.string(context.getString(R.string.profile_edit_resend))
                            setTextColor(ContextCompat.getColor(context, R.color.color_secondary_text))
                            background = ContextCompat.getDrawable(context, R.drawable.btn_primary_surface_border5_dark)
                            visibility = View.VISIBLE
                        }
                    }
                }
            }
            ProfileField.PHONE -> {
                binding.ivEdit.visibility = View.INVISIBLE
                binding.editValue.setText(userProfile.phoneNumber)
                if (userProfile.phoneConfirmed)
                    binding.ivVerified.visibility = View.VISIBLE
                else {
                    // An unconfirmed phone with an empty number shows neither the verify button
                    // nor the waiting text.
                    if (userProfile.phoneNumber.isNotEmpty()) {
                        binding.btnAction.apply {
                            text = LocalizedStrings.string(R.string.profile_edit_verify)
                            visibility = View.VISIBLE
                            setTextColor(ContextCompat.getColor(context, R.color.color_primary_accent))
                            background = ContextCompat.getDrawable(context, R.drawable.button_white_border5_lightblue)
                        }
                        binding.tvWaiting.apply {
                            visibility = View.VISIBLE
                            val textString = context.getString(R.string.profile_edit_waiting_for_verification)
                            text = LocalizedStrings.string(textString)
                        }
                    }
                }
            }
            ProfileField.QUESTION -> {
                // An empty question leaves the field empty and the edit icon visible.
                if (userProfile.question.isNotEmpty()) {
                    binding.ivVerified.visibility = View.VISIBLE
                    binding.editValue.setText(userProfile.question)
                    binding.ivEdit.visibility = View.INVISIBLE
                }
            }
            else -> {}
        }
    }

    /**
     * Binds as usual, then for every type except NAME swaps the verified icon and action button
     * for btnResend. A tap disables that button until the next resetViews and reports the row
     * through onProfileSelected.
     */
    fun bindWithResend(profileEditDefault: ProfileEditDefault) {
        bind(profileEditDefault)
        binding.btnResend.setOnClickListener {
            it.isEnabled = false
            callback.onProfileSelected(adapterPosition, profileEditDefault.type)
        }
        if (profileEditDefault.type != ProfileField.NAME) {
            binding.ivVerified.visibility = View.GONE
            binding.btnResend.visibility = View.VISIBLE
            binding.btnAction.visibility = View.GONE
        }
    }

    /**
     * Only stores the profile; it appears once bind runs again.
     */
    fun setUserProfile(profile: UserProfileResponse) {
        userProfile = profile
    }
}
