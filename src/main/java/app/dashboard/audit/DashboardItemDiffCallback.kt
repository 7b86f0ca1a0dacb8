package app.dashboard.audit

import androidx.recyclerview.widget.DiffUtil
import com.soldenix.basic.dashboard.model.BasicDashboardItem

/**
 * Rows are the same item when they show the same audit log, TOTP, workstation or section.
 */
object DashboardItemDiffCallback : DiffUtil.ItemCallback<BasicDashboardItem>() {
    fun get(): DiffUtil.ItemCallback<BasicDashboardItem> = this

    override fun areItemsTheSame(oldItem: BasicDashboardItem, newItem: BasicDashboardItem): Boolean =
        when {
            // AuditLog and Mfa rows both key on logUuid, but they never match each other, since
            // both rows must be the same subtype.
            oldItem is BasicDashboardItem.AuditLog && newItem is BasicDashboardItem.AuditLog ->
                oldItem.auditLog.logUuid == newItem.auditLog.logUuid
            oldItem is BasicDashboardItem.Mfa && newItem is BasicDashboardItem.Mfa ->
                oldItem.auditLog.logUuid == newItem.auditLog.logUuid
            // Two web code rows whose totp is null count as the same item.
            oldItem is BasicDashboardItem.WebTotp && newItem is BasicDashboardItem.WebTotp ->
                oldItem.totp?.id == newItem.totp?.id
            // Rows of any other kind match whenever their classes agree.
            oldItem is BasicDashboardItem.Workstation && newItem is BasicDashboardItem.Workstation ->
                oldItem.workstation.id == newItem.workstation.id
            oldItem is BasicDashboardItem.Section && newItem is BasicDashboardItem.Section ->
                oldItem.type == newItem.type
            else -> oldItem.javaClass == newItem.javaClass
        }

    /**
     * Depends on each subtype's equals: any unequal field rebinds the row.
     */
    override fun areContentsTheSame(oldItem: BasicDashboardItem, newItem: BasicDashboardItem): Boolean =
        oldItem == newItem
}
