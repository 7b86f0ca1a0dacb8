package actions

import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.viewmodel.DashboardEvent

/** An MFA row was tapped: the fragment opens its transaction. */
class ActionMfaTransaction(val item: BasicDashboardItem.Mfa) : DashboardEvent()

/** A web code row was tapped: the fragment copies its code. */
class ActionCopy(val item: BasicDashboardItem.WebTotp) : DashboardEvent()

/** A web code row was long-pressed: the fragment opens its details sheet. */
class ActionTotpDetails(val totp: BasicDashboardItem.WebTotp) : DashboardEvent()

/** A workstation row was tapped: the fragment copies its code. */
class ActionCopyWorkstation(val item: BasicDashboardItem.Workstation) : DashboardEvent()

/** A workstation row was long-pressed: the fragment opens its command sheet. */
class ActionWorkstation(val workstation: BasicDashboardItem.Workstation) : DashboardEvent()
