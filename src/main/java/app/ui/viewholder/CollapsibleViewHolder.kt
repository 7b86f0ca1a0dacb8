/*
 * RecyclerView holder base that shows or hides the child view with id layoutChild, animating the
 * change when the item has a layout transition.
 */
package app.ui.viewholder

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import secureauth.android.token.R

abstract class CollapsibleViewHolder<T : Expandable>(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    private var childView: View? = null

    /**
     * The cast requires itemView to be a ViewGroup; a plain View throws ClassCastException.
     */
    init {
        (itemView as ViewGroup).layoutTransition?.apply {
            setDuration(200)
        }
        childView = itemView.findViewById(R.id.layoutChild)
    }

    /**
     * GONE frees the child's space when collapsed; without a layoutChild view both branches do
     * nothing.
     */
    open fun setExpanded(expand: Boolean) {
        if (expand)
            childView?.visibility = View.VISIBLE
        else
            childView?.visibility = View.GONE
    }

}
