/*
 * Row holder for an add-data entry in the profile edit list. Binding shows the entry's title and
 * makes the whole row clickable, and a click reports the row's position and the entry's type to
 * ProfileActionListener2.
 */
package app.profile

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.totp.convert.ProfileEditAddData
import app.ui.binding.ListItemEditProfileAddDataBinding
import app.ui.listeners.ProfileActionListener2
import com.bravora.android.sdk.api.models.response.UserProfileResponse

class AddDataViewHolder(
    private var userProfile: UserProfileResponse,
    private var callback: ProfileActionListener2,
    private val binding: ListItemEditProfileAddDataBinding
) : RecyclerView.ViewHolder(binding.root) {


    /**
     * The click listener is set again on every bind, so a recycled row reports its current item
     * and not the one it showed before.
     */
    fun bind(profileEditAddData: ProfileEditAddData) {
        itemView.setOnClickListener { v ->
            onAddClick(profileEditAddData, v)
        }
        binding.textAddDataSection.text = profileEditAddData.title
    }

    private fun onAddClick(data: ProfileEditAddData, view: View) {
        // The item's type is passed along with the result of bindingAdapterPosition.
        callback.onTypeSelected(bindingAdapterPosition, data.type)
    }


}
