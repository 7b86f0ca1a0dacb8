/*
 * Declares RecyclerView callbacks for TOTP rows: per-position edit, delete, refresh and
 * swipe-delete, plus add, sync and a hook that receives bound view holders.
 */
package app.ui.listeners

import androidx.recyclerview.widget.RecyclerView

interface TotpAdapterListener {
    fun onEditClick(position: Int)
    fun onViewHolderBound(totpViewHolder: RecyclerView.ViewHolder)
    fun onDeleteClick(position: Int)
    fun onAddClick()
    fun onRefreshClick(position: Int)
    fun onSwipeDelete(position: Int)
    fun onSyncRequested()
}
