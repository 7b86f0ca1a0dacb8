/*
 * Shows the applications returned by SdkFacade.getApplication in a swipe-to-refresh list, and
 * opens a detail screen when an entry is tapped. One mutable list backs the adapter. It is filled
 * from the saved state in onActivityCreated, replaced by each successful load started from
 * onResume or a pull, and cleared on an SDK error. The adapter has to exist before any load runs,
 * because updateList notifies it. The scroll position and the items survive recreation through the
 * saved-instance bundle.
 */
package applications

import app.account.SdkFacade
import app.accountlist.MixedItemAdapter
import app.utils.Analytics
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.ApplicationResponse
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.EmptyActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import app.totp.convert.FragmentId
import app.ui.binding.RefreshListBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import secureauth.android.token.R

class ApplicationsFragment : BaseFragment(R.layout.fragment_applications) {
    companion object Factory {
        /**
         * Takes no arguments, because all data comes from the load and the saved state.
         */
        fun createInstance(): ApplicationsFragment {
            return ApplicationsFragment()
        }
    }

    private val binding by viewBinding(RefreshListBinding::bind)
    private lateinit var applicationAdapter: MixedItemAdapter
    /**
     * Typed as Parcelable rather than ApplicationResponse so that a loading placeholder can sit in
     * the same list and the whole list can be written to a Bundle.
     */
    private val applications = mutableListOf<Parcelable>()

    /**
     * Each resource text is passed through LocalizedStrings before it is shown.
     */
    private fun setUIStrings() {
        with(binding) {
            tvNoData.text =
                LocalizedStrings.string(getString(R.string.applications_nodata))
            tvRefresh.text =
                LocalizedStrings.string(getString(R.string.applications_pull_to_refresh_message))
        }
    }

    private fun setupAdapter() {
        // The click callback passes the row index, and openApplicationDetail uses it to look up
        // this same list.
        applicationAdapter = MixedItemAdapter(applications) { index ->
            openApplicationDetail(index)
        }
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = applicationAdapter
        }
    }

    private fun updateList() {
        // The adapter is refreshed even when the fragment is detached; only the empty-state view
        // is skipped then.
        applicationAdapter.notifyDataSetChanged()

        if (!isAdded) {
            return
        }

        showEmptyState(applications.isEmpty())
    }

    private fun loadApplications() {
        showProgressBar(true)

        // Show a loading placeholder while there is no data yet
        if (applications.isEmpty()) {
            // The placeholder keeps the list non-empty while the request runs, and a later
            // successful result replaces it.
            applications.add(ExpandableItem(ExpandableLoading()))
        }

        // addDisposable ties the subscription to the fragment. The request runs on the io
        // scheduler, and results are handled on the main thread because they touch views.
        addDisposable(
            SdkFacade.getApplication("*").observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { result ->
                    if (result.success) {
                        // Clearing before adding replaces the whole list, placeholder included; an
                        // unsuccessful result leaves the list as it was.
                        applications.clear()
                        applications.addAll(result.items)

                        updateList()
                    }

                    // Runs whether or not the result succeeded, so the spinner always stops once a
                    // result arrives.
                    showProgressBar(false)
                }
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUIStrings()
        setupAdapter()

        // The scroll state and saved items are restored before the first updateList, so the old
        // rows show until the load from onResume replaces them.
        if (savedInstanceState != null) {
            val recyclerViewState =
                savedInstanceState.getParcelable<Parcelable>("STATE_RECYCLER_VIEW")
            if (recyclerViewState != null) {
                // The layout manager was set in setupAdapter just above, so this restores onto the
                // new RecyclerView.
                binding.recyclerView.layoutManager?.onRestoreInstanceState(recyclerViewState)
            }
            val items =
                savedInstanceState.getParcelableArrayList<Parcelable>("STATE_RECYCLER_VIEW_DATA_SET")
            if (items != null) {
                applications.addAll(items)
            }
        }

        binding.refreshLayout.setOnRefreshListener {
            loadApplications()
        }

        // Skipped when empty, so a fresh start does not flash the no-data view before the first
        // load finishes.
        if (applications.isNotEmpty()) {
            updateList()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the first and the return from the detail screen.
        loadApplications()
    }

    override fun onSDKAlwaysError(error: ItsMeError) {
        super.onSDKAlwaysError(error)
        // Emptying the list makes updateList show the no-data view; for example, an error after
        // two loaded apps leaves zero rows.
        applications.clear()
        updateList()
        showProgressBar(false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        val listState = binding.recyclerView.layoutManager?.onSaveInstanceState()
        outState.putParcelable("STATE_RECYCLER_VIEW", listState)
        // Copies into an ArrayList because the Bundle method takes that type. The keys must match
        // the ones read in onActivityCreated.
        outState.putParcelableArrayList(
            "STATE_RECYCLER_VIEW_DATA_SET",
            ArrayList(applications)
        )
        super.onSaveInstanceState(outState)
    }

    override fun showProgressBar(
        isLoading: Boolean,
        message: String?,
        duration: Int?,
        maxLines: Int?,
        useSnackbar: Boolean
    ) {
        super.showProgressBar(isLoading, message, duration, maxLines, useSnackbar)
        // Keeps the pull-to-refresh spinner in step with the progress state, so the false calls
        // from the load and error paths also end a pull gesture.
        binding.refreshLayout.isRefreshing = isLoading
    }

    private fun showEmptyState(isEmpty: Boolean) = with(binding.layoutNoData) {
        visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    private fun openApplicationDetail(position: Int) {
        // The tapped item is cast to ApplicationResponse and handed to EmptyActivity as its data
        // object, along with the detail fragment id.
        val applicationResponse = applications[position] as ApplicationResponse
        Intent(activity, EmptyActivity::class.java).run {
            putExtra("param_toolbar", true)
            putExtra("show_back_button", true)
            putExtra("param_data_object", applicationResponse)
            putExtra("param_fragment", FragmentId.FRAG_APPLICATION_DETAIL)
            // Logs an APPLICATIONS event naming the app before the activity starts.
            Analytics.logEvent("APPLICATIONS", Bundle().apply {
                putString("DESCRIPTION", "Application ${applicationResponse.name}")
            })
            startActivity(this)
        }
    }
}
