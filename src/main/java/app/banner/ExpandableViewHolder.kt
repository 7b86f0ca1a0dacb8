/*
 * Base holder for list rows whose layout has a collapsible child section. It recognizes six
 * binding types and shows or hides the child inside each, ignoring any other binding.
 * bindExpandable also flips the item's stored expanded state, so each call pairs a visibility
 * change with a state toggle.
 */
package app.banner

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.ui.binding.FidoListItemBinding
import app.ui.binding.ListItemDeviceBinding
import app.ui.binding.ListItemProfileStrengthBinding
import app.ui.binding.ProfileStrengthBinding2
import app.ui.binding.TransactionItemBinding
import app.ui.binding.WorkstationItemBinding
import com.soldenix.common.model.ExpandableItem

abstract class ExpandableViewHolder(private val parentBinding: ViewBinding) : RecyclerView.ViewHolder(parentBinding.root) {

    /**
     * The root must be a ViewGroup or the cast fails; when it already has a layout transition, its
     * animations are set to 200 ms.
     */
    init {
        (itemView as ViewGroup).layoutTransition?.setDuration(200)
    }

    /**
     * Maps the requested state straight to visibility: true shows the child, false sets GONE so it
     * takes no space.
     */
    open fun setChildVisibility(expand: Boolean) {
        when {
            parentBinding is TransactionItemBinding -> parentBinding.child.root.visibility =
                    if (!expand) View.GONE else View.VISIBLE
            parentBinding is ListItemDeviceBinding -> parentBinding.child.root.visibility =
                    if (!expand) View.GONE else View.VISIBLE
            parentBinding is WorkstationItemBinding -> parentBinding.child.root.visibility =
                    if (!expand) View.GONE else View.VISIBLE
            parentBinding is FidoListItemBinding -> parentBinding.child.root.visibility =
                    if (!expand) View.GONE else View.VISIBLE
            parentBinding is ListItemProfileStrengthBinding -> parentBinding.layoutChild.root.visibility =
                    if (!expand) View.GONE else View.VISIBLE
            parentBinding is ProfileStrengthBinding2 -> parentBinding.childItem.root.visibility =
                    if (!expand) View.GONE else View.VISIBLE
        }
    }

    /**
     * Visibility is chosen from the state before toggleExpanded runs: an item with expanded true
     * gets its child hidden and then becomes false, so the view matches the new state.
     */
    open fun bindExpandable(expandableItem: ExpandableItem<*>) {
        when {
            parentBinding is TransactionItemBinding -> parentBinding.child.root.visibility = if (expandableItem.expanded) {
                View.GONE
            } else {
                View.VISIBLE
            }
            parentBinding is ListItemDeviceBinding -> parentBinding.child.root.visibility = if (expandableItem.expanded) {
                View.GONE
            } else {
                View.VISIBLE
            }
            parentBinding is WorkstationItemBinding -> parentBinding.child.root.visibility = if (expandableItem.expanded) {
                View.GONE
            } else {
                View.VISIBLE
            }
            parentBinding is FidoListItemBinding -> parentBinding.child.root.visibility = if (expandableItem.expanded) {
                View.GONE
            } else {
                View.VISIBLE
            }
            parentBinding is ListItemProfileStrengthBinding -> parentBinding.layoutChild.root.visibility = if (expandableItem.expanded) {
                View.GONE
            } else {
                View.VISIBLE
            }
            parentBinding is ProfileStrengthBinding2 -> parentBinding.childItem.root.visibility = if (expandableItem.expanded) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        // Must follow the when block, since the branches read the old expanded value.
        expandableItem.toggleExpanded()
    }
}
