/*
 * Maps a dashboard row class to the header Section that introduces its group, giving it a
 * localized title and the matching SectionType. The lookup compares KClass values for equality, so
 * only the four listed row classes get a real header. Any other class, such as Section or Loading,
 * gets an UNKNOWN section.
 */
package com.soldenix.basic.dashboard.model

import com.soldenix.common.localization.LocalizedStrings
import kotlin.reflect.KClass
import secureauth.android.token.R

interface DashboardItemFactory {

    companion object {

        // Builds the section header that groups items of the given type
        fun <T : BasicDashboardItem> createSection(itemClass: KClass<T>): BasicDashboardItem.Section {
            // Equality on KClass means the exact class must be passed; for example,
            // createSection(BasicDashboardItem.Loading::class) skips every branch and returns the
            // UNKNOWN section.
            return when (itemClass) {
                // No branch sets isExpanded, so every header starts collapsed through the Section
                // default of false. Titles are resolved through LocalizedStrings on each call.
                BasicDashboardItem.AuditLog::class ->
                    BasicDashboardItem.Section(
                        title = LocalizedStrings.string(R.string.dashboard_section_recent_transactions),
                        type = BasicDashboardItem.Section.SectionType.AUDIT_LOG
                    )
                BasicDashboardItem.Mfa::class ->
                    BasicDashboardItem.Section(
                            title = LocalizedStrings.string(R.string.dashboard_section_pending),
                            type = BasicDashboardItem.Section.SectionType.MFA
                    )
                BasicDashboardItem.WebTotp::class ->
                    BasicDashboardItem.Section(
                            title = LocalizedStrings.string(R.string.dashboard_section_webcodes),
                            type = BasicDashboardItem.Section.SectionType.WEB_TOTP
                    )
                BasicDashboardItem.Workstation::class ->
                    BasicDashboardItem.Section(
                            title = LocalizedStrings.string(R.string.dashboard_section_worstations),
                            type = BasicDashboardItem.Section.SectionType.WORKSTATION
                    )
                else ->
                    BasicDashboardItem.Section(
                        title = "",
                        type = BasicDashboardItem.Section.SectionType.UNKNOWN
                    )
            }
        }
    }
}
