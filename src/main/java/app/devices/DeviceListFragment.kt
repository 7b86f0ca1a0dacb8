/*
 * Shows the devices fetched through SdkFacade in a RecyclerView whose adapter is given the items
 * list itself, so each change to items must be followed by a notify call. onActivityCreated builds
 * the adapter, restores the scroll state and saved items, wires pull-to-refresh and starts a load.
 * loadDevices fetches on the IO scheduler and replaces items on the main thread. While the view is
 * resumed, network changes are collected into networkAvailable and drive the offline view, and
 * onSDKAlwaysError uses that flag to choose its offline message.
 */
package app.devices

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.account.SdkFacade
import app.accountlist.DeviceListAdapter
import com.bravora.android.sdk.api.errors.ErrorType
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.DeviceResponse
import app.ui.binding.BasicDashboardBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import kotlinx.coroutines.launch
import network.observe
import secureauth.android.token.R

class DeviceListFragment : BaseFragment(R.layout.fragment_device) {

    private val binding by viewBinding(BasicDashboardBinding::bind)

    /**
     * Null until setupAdapter runs, so adapter calls made before then do nothing.
     */
    private var adapter: DeviceListAdapter? = null

    private val items = mutableListOf<ExpandableItem<*>>()

    /**
     * Resolved on first use; if the fragment has no context at that moment it stays null and
     * network changes are never observed.
     */
    private val connectivityManager: ConnectivityManager? by lazy {
        context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    }

    /**
     * Last availability reported by the connectivity flow; it starts true, so before the first
     * emission unknown and timeout errors are shown as server offline.
     */
    private var networkAvailable: Boolean = true

    private fun setupAdapter() {
        adapter = DeviceListAdapter(items)
        binding.recyclerView.apply {
            adapter = this@DeviceListFragment.adapter
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
        }
    }

    /**
     * Replaces the whole list, including any loading placeholder: a placeholder plus 3 devices in
     * gives exactly 3 entries, then everything is redrawn.
     */
    private fun showDevices(devices: List<DeviceResponse>) {
        items.clear()
        devices.forEach {
            items.add(
                ExpandableItem(
                    it
                )
            )
        }
        adapter?.notifyDataSetChanged()
    }

    private fun loadDevices() {
        showProgressBar(true)

        // The placeholder is added only on a first load; a refresh over existing data keeps the
        // old entries until the result arrives.
        if (items.isEmpty()) {
            items.add(ExpandableItem(ExpandableLoading()))
        }

        // The fetch runs on the IO scheduler and the callback on the main thread, where views and
        // items are touched. An unsuccessful result leaves items unchanged and only stops the
        // spinner.
        addDisposable(
            SdkFacade.getDevices().observeOn(MainThreadSchedulers.mainThread())
                .subscribeOn(IoScheduler.io()).subscribe { result ->
                    if (result.success) {
                        binding.noInternetView.hide()
                        showDevices(result.items)
                    }
                    showProgressBar(false)
                }
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupAdapter()
        if (savedInstanceState != null) {
            savedInstanceState.getParcelable<Parcelable>(STATE_RECYCLER_VIEW)?.let {
                binding.recyclerView.layoutManager?.onRestoreInstanceState(it)
            }

            savedInstanceState.getParcelableArrayList<ExpandableItem<*>>(
                STATE_RECYCLER_VIEW_DATA_SET
            )?.let {
                items.addAll(it)
            }
        }

        binding.swipeRefresh.setOnRefreshListener { loadDevices() }

        // Restored items are drawn at once, and because items is no longer empty, loadDevices
        // below adds no placeholder.
        if (items.isNotEmpty()) {
            adapter?.notifyDataSetChanged()
        }

        loadDevices()
    }

    override fun onPause() {
        super.onPause()
        binding.noInternetView.hide()
    }

    /**
     * Server errors show the error code followed by a localized string; unknown errors and
     * timeouts choose the offline text from networkAvailable; any other type shows both a message
     * and the server-offline view.
     */
    override fun onSDKAlwaysError(error: ItsMeError) {
        when (error.errorType) {
            ErrorType.Server -> showCustomMessage(
                error.getCode() + LocalizedStrings.string(R.string.dialog_clock_time_not_synced_description)
            )

            is ErrorType.Unknown, ErrorType.Timeout -> {
                if (networkAvailable) {
                    binding.noInternetView.showOffline(
                        LocalizedStrings.string(R.string.offline_view_server_offline)
                    )
                } else {
                    binding.noInternetView.showOffline(
                        LocalizedStrings.string(R.string.offline_view_no_network)
                    )
                }
            }

            else -> {
                showCustomMessage(LocalizedStrings.string(R.string.offline_view_network_unavailable))
                binding.noInternetView.showOffline(LocalizedStrings.string(R.string.offline_view_server_offline))
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(
            STATE_RECYCLER_VIEW, binding.recyclerView.layoutManager?.onSaveInstanceState()
        )
        // Copied into an ArrayList because the bundle method takes that type; onActivityCreated
        // reads it back under the same key.
        outState.putParcelableArrayList(STATE_RECYCLER_VIEW_DATA_SET, ArrayList(items))
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection runs only while resumed and is cancelled on pause, when onPause also hides
        // the offline view; it starts again on the next resume.
        viewLifecycleOwner.lifecycleScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                launch {
                    connectivityManager?.let { cm ->
                        cm.observe()?.collect { available ->
                            networkAvailable = available
                            if (!available) {
                                binding.noInternetView.showOffline(
                                    LocalizedStrings.string(R.string.offline_view_no_network)
                                )
                            } else {
                                binding.noInternetView.hide()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the pull-to-refresh spinner in step with the base progress indicator, so both start
     * and stop together.
     */
    override fun showProgressBar(
        isLoading: Boolean,
        message: String?,
        duration: Int?,
        maxLines: Int?,
        useSnackbar: Boolean
    ) {
        super.showProgressBar(isLoading, message, duration, maxLines, useSnackbar)
        binding.swipeRefresh.isRefreshing = isLoading
    }

    companion object {
        private const val STATE_RECYCLER_VIEW = "STATE_RECYCLER_VIEW"
        private const val STATE_RECYCLER_VIEW_DATA_SET = "STATE_RECYCLER_VIEW_DATA_SET"

        fun newInstance() = DeviceListFragment()
    }
}
