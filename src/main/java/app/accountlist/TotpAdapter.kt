/*
 * Shows TOTP code rows mixed with header and banner rows, and keeps the codes current while the
 * list is shown. Two Rx subscriptions, one to the timer tick and one to the code-loaded signal,
 * post payload changes over the whole list. The payload overload of onBindViewHolder then
 * refreshes only the timer or the code rather than rebinding the row. Subscribing happens at
 * construction, on attach to a RecyclerView and on window attach, and clearing on the matching
 * detach. mode and editable decide how a full bind draws a code row.
 */
package app.accountlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.banner.BannerViewHolder
import app.banner.ListHeaderViewHolder
import app.banner.TotpViewHolder
import app.timer.TimerManager
import app.totp.TotpFragment.Companion.ViewState
import app.totp.OnItemMoveListener
import app.totp2.TotpManager
import app.ui.binding.BannerItemBinding
import app.ui.binding.OfflineTotpHeaderBinding
import app.ui.binding.TotpItemBinding
import app.ui.listeners.TotpAdapterListener
import com.soldenix.common.model.SimpleBannerItem
import com.soldenix.common.model.SimpleListItemHeader
import com.soldenix.common.model.SimpleListItemInterface
import com.soldenix.common.model.Totp
import java.util.Collections
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class TotpAdapter(
        items: MutableList<SimpleListItemInterface>,
        private val callback: TotpAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnItemMoveListener {

    /**
     * The tick handlers read this at each event, so a replaced list gets range updates sized to
     * the new list.
     */
    var items: MutableList<SimpleListItemInterface> = items
    /**
     * When this is null, or any mode other than DEFAULT, OFFLINE or EDIT, a full bind of a code
     * row returns without drawing it.
     */
    private var mode: ViewState? = ViewState.DEFAULT
    private var editable: Boolean = true
    private val disposables = CompositeDisposable()
    /**
     * Registered on the RecyclerView only while this adapter is attached to it, so updates also
     * pause while the list is off the window.
     */
    private val windowListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            subscribeUpdates()
        }

        override fun onViewDetachedFromWindow(v: View) {
            disposables.clear()
        }
    }

    /**
     * Both subscriptions are kept in disposables; they are released when the list leaves the
     * window or the adapter is detached, and made again when it returns.
     */
    init {
        subscribeUpdates()
    }

    private fun subscribeUpdates() {
        // The size check lets init, onAttachedToRecyclerView and the window listener all call this
        // without adding the pair twice. Because clear empties the container but leaves it usable,
        // size drops to 0 and the next call subscribes again. Header and banner rows ignore the
        // payloads and are simply bound again.
        if (disposables.size() > 0) return
        // Refresh the remaining time of every code on each timer tick
        disposables.add(TimerManager.secondsSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { seconds ->
                    notifyItemRangeChanged(0, this.items.size, "TIME_MODE")
                })
        
        // Refresh the codes once they have been (re)loaded
        disposables.add(TotpManager.loadedSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { seconds ->
                    notifyItemRangeChanged(0, this.items.size, "CODE_MODE")
                })
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnAttachStateChangeListener(windowListener)
        subscribeUpdates()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(windowListener)
        disposables.clear()
    }

    /**
     * Neither setter notifies the adapter. A new value shows only on a row's next full bind, since
     * payload binds never read it.
     */
    fun setMode(mode: ViewState?) {
        this.mode = mode
    }

    fun setEditable(isEditable: Boolean) {
        this.editable = isEditable
    }

    /**
     * Steps the item through neighbour swaps. Moving from 3 to 1 in [A,B,C,D] gives [A,B,D,C],
     * then [A,D,B,C].
     */
    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(items, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(items, i, i - 1)
            }
        }

        notifyItemMoved(fromPosition, toPosition)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Totp gives 10, a header gives 20 and a banner gives 30. Anything else gets the base default
     * 0.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item is Totp) {
            return 10
        } else if (item is SimpleListItemHeader) {
            return 20
        } else if (item is SimpleBannerItem) {
            return 30
        }
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val viewType = getItemViewType(position)
        when (viewType) {
            10 -> {
                val viewHolder = holder as TotpViewHolder
                val totp = item as Totp
                when (mode) {
                    // editable reaches the holder only in these two modes. EDIT uses a binding
                    // without it.
                    ViewState.DEFAULT, ViewState.OFFLINE -> viewHolder.bind(totp, editable)
                    ViewState.EDIT -> viewHolder.bindEditMode(totp)
                    else -> return
                }
            }
            20 -> {
                val headerViewHolder = holder as ListHeaderViewHolder
                headerViewHolder.bind(item as SimpleListItemHeader)
            }
            30 -> {
                val bannerViewHolder = holder as BannerViewHolder
                bannerViewHolder.bindBanner(item as SimpleBannerItem)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = items[position]
        val viewType = getItemViewType(position)
        when (viewType) {
            10 -> {
                val viewHolder = holder as TotpViewHolder
                val totp = item as Totp
                // RecyclerView may merge several payloads into one list, so these checks run in
                // order and the first match wins. CODE_MODE also refreshes the timer, so a list
                // holding both it and TIME_MODE loses nothing. An empty list, as on a full rebind,
                // goes to the base method, which calls the two-argument onBindViewHolder.
                when {
                    payloads.contains("EDIT_MODE") -> viewHolder.bindEditMode(totp)
                    payloads.contains("CODE_MODE") -> {
                        viewHolder.updateCode(totp)
                        viewHolder.updateTimer(totp)
                    }
                    payloads.contains("TIME_MODE") -> viewHolder.updateTimer(totp)
                    payloads.contains("LOCK_MODE") -> viewHolder.setLocked(totp.isEnabled)
                    else -> super.onBindViewHolder(holder, position, payloads)
                }
            }
            20 -> {
                val headerViewHolder = holder as ListHeaderViewHolder
                headerViewHolder.bind(item as SimpleListItemHeader)
            }
            30 -> {
                val bannerViewHolder = holder as BannerViewHolder
                bannerViewHolder.bindBanner(item as SimpleBannerItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {
            10 -> {
                val totpViewHolder = TotpViewHolder(TotpItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), callback)
                holder = totpViewHolder
            }
            20 -> holder = ListHeaderViewHolder(OfflineTotpHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
            // The banner's action is wired straight to the listener's onSyncRequested.
            30 -> holder = BannerViewHolder(BannerItemBinding.inflate(LayoutInflater.from(parent.context), parent, false), callback::onSyncRequested)
            else -> holder = super.createViewHolder(parent, 0)
        }
        return holder
    }

    companion object {

        private val TAG = TotpAdapter::class.java.name
    }
}
