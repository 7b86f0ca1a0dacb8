/*
 * Tells DiffUtil when two ExpandableItem entries are the same row and when that row must be
 * redrawn. Workstation entries are matched by id. Any other pair, or a workstation paired with a
 * non-workstation, falls back to the wrapper's equals.
 */
package app.accountlist

import androidx.recyclerview.widget.DiffUtil
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.common.model.ExpandableItem

object ExpandableItemDiffs {
    val diffCallback = object : DiffUtil.ItemCallback<ExpandableItem<*>>() {
        override fun areItemsTheSame(
            oldItem: ExpandableItem<*>,
            newItem: ExpandableItem<*>
        ): Boolean {
            return if (oldItem.item is WorkstationResponse && newItem.item is WorkstationResponse) {
                val old: WorkstationResponse? = oldItem.item as? WorkstationResponse
                val new: WorkstationResponse? = newItem.item as? WorkstationResponse
                // Matching on id alone means a workstation whose state changed stays the same row
                // and is rebound in place rather than removed and reinserted.
                old?.id == new?.id
            } else {
                oldItem == newItem
            }
        }

        override fun areContentsTheSame(
            oldItem: ExpandableItem<*>,
            newItem: ExpandableItem<*>
        ): Boolean {
            return if (oldItem.item is WorkstationResponse && newItem.item is WorkstationResponse) {
                val old: WorkstationResponse? = oldItem.item as? WorkstationResponse
                val new: WorkstationResponse? = newItem.item as? WorkstationResponse
                // Only id, sessionState and pinned decide whether a matched workstation row is
                // rebound. A change to any other workstation field passes through unseen.
                old?.id == new?.id && old?.sessionState == new?.sessionState && old?.pinned == new?.pinned
            } else {
                oldItem == newItem
            }
        }
    }
}
