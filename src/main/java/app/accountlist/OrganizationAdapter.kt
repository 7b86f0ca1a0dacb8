/*
 * Shows organizations in a RecyclerView through ListAdapter, which diffs each submitted list with
 * userOrganizationDiffCallback off the main thread and updates only the changed rows. Each view
 * holder gets a click callback that uses its value as an index into currentList and hands that
 * organization to onOrganizationSelected.
 */
package app.accountlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.bravora.android.sdk.api.models.response.UserOrganizationResponse
import com.soldenix.common.ui.qrcode.OrganizationViewHolder
import app.ui.binding.OrganizationItemBinding

class OrganizationAdapter(private val onOrganizationSelected: (UserOrganizationResponse) -> Unit) :
    ListAdapter<UserOrganizationResponse, OrganizationViewHolder>(userOrganizationDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrganizationViewHolder {
        return OrganizationViewHolder(
            OrganizationItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent, false
        ), onOrganizationSelected = { item -> itemClickListener(item) }
        )
    }

    override fun onBindViewHolder(holder: OrganizationViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    /**
     * The position is looked up in currentList at click time, so it refers to the list most
     * recently committed to the adapter.
     */
    private fun itemClickListener(position: Int) {
        onOrganizationSelected.invoke(currentList[position])
    }
}

/**
 * Rows count as the same entry when their ids match, and equals decides whether a row is redrawn.
 */
private val userOrganizationDiffCallback = object : DiffUtil.ItemCallback<UserOrganizationResponse>() {
    override fun areItemsTheSame(oldItem: UserOrganizationResponse, newItem: UserOrganizationResponse): Boolean =
            oldItem.id == newItem.id
    override fun areContentsTheSame(oldItem: UserOrganizationResponse, newItem: UserOrganizationResponse): Boolean =
            oldItem == newItem
}
