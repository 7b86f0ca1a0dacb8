/*
 * Row holder for section headers in the profile list; bindHeader copies the header's title into
 * the text view and does nothing else.
 */
package app.profile

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.ListItemDefaultHeaderBinding
import app.totp.convert.ProfileEditHeader

class ProfileHeaderViewHolder (
    private val binding: ListItemDefaultHeaderBinding
) : RecyclerView.ViewHolder(binding.root) {

    fun bindHeader(profileEditHeader: ProfileEditHeader) {
        binding.tvHeader.text = profileEditHeader.title
    }
}
