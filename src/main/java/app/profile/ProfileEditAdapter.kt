/*
 * RecyclerView adapter for the profile edit screen that turns a fixed list of ProfileEditItem
 * subtypes into header, add-data, value and footer rows. getItemViewType maps each item's class to
 * a view-type constant, onCreateViewHolder builds the matching binding and holder, and
 * onBindViewHolder casts the item back to that subtype. The mode string and the current
 * UserProfileResponse are shared state: their setters only store values, and rows show them the
 * next time they are bound. An EDIT_MODE payload rebinds only the value rows through
 * bindWithResend, without a full rebind.
 */
package app.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.totp.convert.ProfileEditAddData
import app.totp.convert.ProfileEditDefault
import app.totp.convert.ProfileEditFooter
import app.totp.convert.ProfileEditHeader
import app.totp.convert.ProfileEditItem
import app.ui.binding.EditProfileFooterBinding
import app.ui.binding.ListItemDefaultHeaderBinding
import app.ui.binding.ListItemEditProfileAddDataBinding
import app.ui.binding.ProfileEditBinding
import app.ui.listeners.ProfileActionListener2
import com.bravora.android.sdk.api.models.response.UserProfileResponse

class ProfileEditAdapter constructor(
    private var userProfile: UserProfileResponse,
    private var callback: ProfileActionListener2,
    private val items: List<ProfileEditItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Any value other than NORMAL_MODE makes value rows bind through bindWithResend; the adapter
     * starts in NORMAL_MODE.
     */
    private var mode: String = NORMAL_MODE

    /**
     * Only stores the mode and does not notify the adapter, so visible rows change only after the
     * caller triggers a rebind.
     */
    fun setMode(modus: String) {
        this.mode = modus
    }

    /**
     * Replaces the profile used for later binds; holders that already exist keep their
     * creation-time copy until onBindViewHolder pushes this one.
     */
    fun setUserProfile(userProfile: UserProfileResponse) {
        this.userProfile = userProfile
    }

    /**
     * Item classes not listed here fall back to TYPE_DEFAULT.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is ProfileEditHeader -> TYPE_HEADER
            is ProfileEditAddData -> TYPE_ADD_DATA
            is ProfileEditDefault -> TYPE_DEFAULT
            is ProfileEditFooter -> TYPE_FOOTER
            else -> TYPE_DEFAULT
        }
    }

    /**
     * Default and add-data holders receive the profile and the callback as they are when the
     * holder is created.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DEFAULT -> {
                val binding = ProfileEditBinding.inflate(
                    LayoutInflater.from(viewGroup.context),
                    viewGroup,
                    false
                )
                ProfileEditViewHolder(userProfile, callback, binding)
            }

            TYPE_HEADER -> {
                val binding = ListItemDefaultHeaderBinding.inflate(
                    LayoutInflater.from(viewGroup.context),
                    viewGroup,
                    false
                )
                ProfileHeaderViewHolder(binding)
            }
            TYPE_ADD_DATA -> {
                val binding = ListItemEditProfileAddDataBinding.inflate(
                    LayoutInflater.from(viewGroup.context),
                    viewGroup,
                    false
                )
                AddDataViewHolder(userProfile, callback, binding)
            }

            TYPE_FOOTER -> {
                val binding = EditProfileFooterBinding.inflate(
                    LayoutInflater.from(viewGroup.context),
                    viewGroup,
                    false
                )
                // The footer holder gets no per-position binding in either onBindViewHolder.
                ProfileSimpleViewHolder(binding)
            }

            else -> super.createViewHolder(viewGroup, 0)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val item = items[position]
        when (holder) {
            is ProfileHeaderViewHolder -> {
                holder.bindHeader(item as ProfileEditHeader)
            }
            is AddDataViewHolder -> {
                holder.bind(item as ProfileEditAddData)
            }
            is ProfileEditViewHolder -> {
                // Both branches push the current profile first, so a recycled holder does not keep
                // its creation-time copy; the mode then picks bindWithResend or bind.
                if (mode != NORMAL_MODE) {
                    holder.setUserProfile(userProfile)
                    holder.bindWithResend(item as ProfileEditDefault)
                } else {
                    holder.setUserProfile(userProfile)
                    holder.bind(item as ProfileEditDefault)

                }
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val item = items[position]
        // Payloads are compared by equality with the EDIT_MODE string. For example,
        // notifyItemChanged(pos, EDIT_MODE) arrives here with payloads [EDIT_MODE] and takes the
        // partial path.
        val isEditMode = payloads.any { it == EDIT_MODE }

        // On the partial path, only value rows rebind through bindWithResend, without refreshing
        // the profile or checking mode; add-data and other rows keep their current content.
        if (isEditMode) {
            when (holder) {
                is ProfileEditViewHolder -> {
                    holder.bindWithResend(item as ProfileEditDefault)
                }
                is AddDataViewHolder -> {
                }
            }
        } else {
            // Without an EDIT_MODE payload, including an empty payload list, RecyclerView's
            // default runs, and it calls the full two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    companion object {
        private val TAG: String = ProfileEditAdapter::class.java.name

        /**
         * View-type IDs must stay distinct, because getItemViewType and onCreateViewHolder both
         * match on them.
         */
        const val TYPE_DEFAULT = 1
        const val TYPE_HEADER = 2
        const val TYPE_ADD_DATA = 3
        const val TYPE_FOOTER = 4

        const val NORMAL_MODE = "NORMAL_MODE"
        const val EDIT_MODE = "EDIT_MODE"
    }
}
