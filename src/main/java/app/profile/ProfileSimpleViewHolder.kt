/*
 * Row holder for the profile list footer; it binds no data.
 */
package app.profile

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.EditProfileFooterBinding

class ProfileSimpleViewHolder(
    private val binding: EditProfileFooterBinding
): RecyclerView.ViewHolder(binding.root)
