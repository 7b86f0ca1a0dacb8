/*
 * Binds one organization row with its name upper-cased and reports each tap as the holder's
 * current adapter position.
 */
package com.soldenix.common.ui.qrcode

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.OrganizationItemBinding
import com.bravora.android.sdk.api.models.response.UserOrganizationResponse

class OrganizationViewHolder(
    private val binding: OrganizationItemBinding,
    private val onOrganizationSelected: (position: Int) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.root.setOnClickListener {
                // Read at click time; RecyclerView gives NO_POSITION (-1) if the row is no longer
                // bound.
                onOrganizationSelected(adapterPosition)
            }
        }

    fun bind(organization: UserOrganizationResponse) {
        binding.tvName.text = organization.name.uppercase()
    }
}
