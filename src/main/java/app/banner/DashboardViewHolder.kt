/*
 * Fills the dashboard's loading placeholder. Localized labels are set once at construction, and
 * the transactions collapse toggle is set up from account settings and a saved preference. Each
 * showLoading call starts the inherited blink, then picks which profile and transaction
 * placeholders are visible. Layout flags come from SdkFacade.primaryAccount, while the profile
 * cell reads AccountHolder.currentAccount. A null account or null settings counts as every flag
 * being false.
 */
package app.banner

import android.view.View
import app.account.SdkFacade
import app.account.pairing.AccountHolder
import app.ui.binding.DashboardLoadingBinding2
import com.soldenix.common.localization.LocalizedStrings.string
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading
import prefs.AppPrefs
import secureauth.android.token.R

class DashboardViewHolder(private val binding: DashboardLoadingBinding2) : LoadingViewHolder(binding) {

    private val context = itemView.context

    init {
        binding.emptyProfileDashboard.apply {
            textWorkstations.text = string(context.getString(R.string.profile_workstations))
            textDevices.text = string(context.getString(R.string.profile_devices))
            textAuthProfile.text = string(context.getString(R.string.profile_v3_auth_profile))
            textStrength.text = string(context.getString(R.string.profile_v3_strength))
            textProfile.text = string(context.getString(R.string.profile_text_profile))
        }

        binding.emptyProfileNoDashboard.apply {
            authProfileText.text = string(context.getString(R.string.profile_v3_auth_profile))
            strengthText.text = string(context.getString(R.string.profile_v3_strength))
        }

        binding.headerTransactions.binding.headerText.text = string(context.getString(R.string.dashboard_section_recent_transactions))

        // A missing primary account or missing settings leaves the toggle hidden; this is read
        // only once, so a later settings change needs a new holder.
        val isCollapseToggleEnabled = SdkFacade.primaryAccount?.userSettings?.mobileDashboardCollapse == true
        updateCollapseToggle(isCollapseToggleEnabled)
    }

    private fun updateCollapseToggle(isCollapseToggleEnabled: Boolean) {
        val toggleButton = binding.headerTransactions.binding.viewToggle
        toggleButton.visibility = if (isCollapseToggleEnabled) View.VISIBLE else View.GONE

        val contentDescription: String
        // The icon and description follow the saved collapsed preference even when the toggle
        // itself is hidden.
        if (AppPrefs.isTransactionsCollapsed) {
            toggleButton.setImageResource(R.drawable.ic_triangle_right)
            contentDescription = string(R.string.dashboard_transactions_header_toggle_collapsed)
        } else {
            toggleButton.setImageResource(R.drawable.ic_triangle_down)
            contentDescription = string(R.string.dashboard_transactions_header_toggle_expanded)
        }
        toggleButton.contentDescription = contentDescription

        // Placeholder rows hide only when the toggle is enabled and the preference is collapsed;
        // for example, enabled with collapsed false leaves all nine rows shown under a down
        // triangle.
        listOf(
                binding.emptyTransaction1, binding.emptyTransaction2, binding.emptyTransaction3,
                binding.emptyTransaction4, binding.emptyTransaction5, binding.emptyTransaction6,
                binding.emptyTransaction7, binding.emptyTransaction8, binding.emptyTransaction9
        ).forEach { it.root.visibility = if (isCollapseToggleEnabled && AppPrefs.isTransactionsCollapsed) View.GONE else View.VISIBLE }
    }

    override fun showLoading(loading: ExpandableItem<ExpandableLoading>) {
        super.showLoading(loading)

        // Exactly one of the two profile placeholders is shown, picked by the workstations
        // setting.
        if (SdkFacade.primaryAccount?.userSettings?.isDashboardWorkstations == true) {
            binding.emptyProfileDashboard.root.visibility = View.VISIBLE
            binding.emptyProfileNoDashboard.root.visibility = View.GONE
        } else {
            binding.emptyProfileDashboard.root.visibility = View.GONE
            binding.emptyProfileNoDashboard.root.visibility = View.VISIBLE
        }

        // A missing map or key keeps the choice above; an is_dashboard value of false hides both
        // profile placeholders and the header, and forces rows seven to nine visible even if the
        // collapse toggle had hidden them.
        loading.item.mapArguments?.get("is_dashboard") ?.let {
            if (!(it)) {
                binding.emptyProfileDashboard.root.visibility = View.GONE
                binding.emptyProfileNoDashboard.root.visibility = View.GONE
                binding.headerTransactions.visibility = View.GONE
                binding.emptyTransaction7.root.visibility = View.VISIBLE
                binding.emptyTransaction8.root.visibility = View.VISIBLE
                binding.emptyTransaction9.root.visibility = View.VISIBLE
            }
        }

        //Profile cell
        binding.emptyProfileDashboard.apply {
            // These flags adjust the dashboard profile placeholder even while it is hidden;
            // disableShield swaps the strength layout for the plain profile layout, and the toggle
            // button disappears if either flag is set.
            val disableShield = AccountHolder.currentAccount()?.userSettings?.disableShield == true
            val disableProfile= AccountHolder.currentAccount()?.userSettings?.disableShieldAndProfile == true
            viewDivider2.visibility = if (disableProfile) View.GONE else View.VISIBLE
            constraintWrapper.visibility = if (disableProfile) View.GONE else View.VISIBLE
            layoutProfileStrength.visibility = if (disableShield) View.GONE else View.VISIBLE
            viewButtonToggle.visibility = if (disableShield|| disableProfile) View.GONE else View.VISIBLE
            layoutProfile.visibility = if (disableShield) View.VISIBLE else View.GONE
        }
    }
}
