package app.more

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.accountlist.MoreAdapter
import app.ui.binding.RecyclerViewScreenBinding
import com.soldenix.common.SessionState
import com.soldenix.common.model.MoreItemRow
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.EmptyActivity
import secureauth.android.token.R

/**
 * The "more" tab: lists the dynamic menu entries that did not fit in the bottom bar (all after
 * the first four) and opens the tapped one in [EmptyActivity].
 */
class MoreFragment : BaseFragment(R.layout.recycler_view_screen) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = RecyclerViewScreenBinding.bind(view)
        // The first four menus belong to the bottom bar. With four or fewer menus, drop leaves
        // this list empty.
        val items = SessionState.dynamicMenus.drop(BOTTOM_BAR_ITEMS).map { MoreItemRow(it) }
        binding.recycler.layoutManager = LinearLayoutManager(requireContext())
        // Each tap opens a new EmptyActivity that shows the menu's fragment type with a toolbar
        // and a back button.
        binding.recycler.adapter = MoreAdapter(items) { menu ->
            startActivity(
                Intent(requireContext(), EmptyActivity::class.java)
                    .putExtra(EmptyActivity.PARAM_FRAG_TYPE, menu.fragmentType)
                    .putExtra(EmptyActivity.PARAM_TOOLBAR, true)
                    .putExtra(EmptyActivity.PARAM_BACK_BTN, true)
            )
        }
    }

    companion object {
        /**
         * Must equal the number of entries the bottom bar takes from the front of dynamicMenus.
         */
        private const val BOTTOM_BAR_ITEMS = 4

        fun newInstance() = MoreFragment()
    }
}
