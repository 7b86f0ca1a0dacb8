/*
 * Builds the Navigation component directions for the dashboard screen's outgoing actions. Each
 * factory in the companion wraps its arguments in a private data class that pairs a fixed action
 * id from R with a Bundle built fresh on every getArguments call. Callers only see the
 * NavDirections interface, which they hand to the navigation controller. Because the holders are
 * data classes, two directions built from equal arguments compare equal.
 */
package com.soldenix.basic.dashboard.ui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.common.tools.qr.QrCodeType
import java.io.Serializable
import secureauth.android.token.R

class DashboardDirections {
    companion object Actions {

        fun actionDashboardToWorkstationDialog(
            requestKey: String,
            workstation: BasicDashboardItem.Workstation
        ): NavDirections = ActionDashboardToWorkstationDialog(requestKey, workstation)

        fun actionDashboardToTotpDialog(
            requestKey: String,
            webtotp: BasicDashboardItem.WebTotp
        ): NavDirections = ActionDashboardToTotpDialog(requestKey, webtotp)

        fun actionDashboardToMfa(
            auditUuid: String,
            auditId: String,
            originDashboard: Boolean,
            pairingUid: String
        ): NavDirections = ActionDashboardToMfa(auditUuid, auditId, originDashboard, pairingUid)

        fun actionDashboardToSettings(isBasicModeVersion: Boolean): NavDirections =
            ActionDashboardToSettings(isBasicModeVersion)

        /**
         * With the defaults, a call passing only requestKey and isBasicModeVersion opens the
         * scanner in SMART_SCAN mode with no deeplink.
         */
        fun actionDashboardToQrscan(
            requestKey: String,
            isBasicModeVersion: Boolean,
            qrcodeType: QrCodeType = QrCodeType.SMART_SCAN,
            deeplink: String? = null
        ): NavDirections = ActionDashboardToQrscan(requestKey, isBasicModeVersion, qrcodeType, deeplink)
    }

    /**
     * Carries the request key and the selected workstation item to the workstation dialog action.
     */
    private data class ActionDashboardToWorkstationDialog(
        private val requestKey: String,
        private val workstation: BasicDashboardItem.Workstation
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_dashboard_to_workstationDialog

        override fun getArguments(): Bundle = Bundle().apply {
                putString("requestKey", requestKey)
                when {
                    // Parcelable is tested before Serializable, so a type implementing both is
                    // written with putParcelable. The test looks at the declared class, not the
                    // runtime object, so every call takes the same branch. If neither interface
                    // matches, getArguments throws and navigation with these directions fails at
                    // that point.
                    Parcelable::class.java.isAssignableFrom(BasicDashboardItem.Workstation::class.java) ->
                        putParcelable("workstation", workstation as Parcelable)
                    Serializable::class.java.isAssignableFrom(BasicDashboardItem.Workstation::class.java) ->
                        putSerializable("workstation", workstation as Serializable)
                    else -> throw UnsupportedOperationException(
                        "${BasicDashboardItem.Workstation::class.java.name} must implement Parcelable or " +
                                "Serializable or must be an Enum."
                    )
                }
            }
    }

    private data class ActionDashboardToTotpDialog(
        private val requestKey: String,
        private val webtotp: BasicDashboardItem.WebTotp
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_dashboard_to_totpDialog

        override fun getArguments(): Bundle = Bundle().apply {
                putString("requestKey", requestKey)
                when {
                    // Same dispatch as the workstation directions, stored under the key webtotp.
                    Parcelable::class.java.isAssignableFrom(BasicDashboardItem.WebTotp::class.java) ->
                        putParcelable("webtotp", webtotp as Parcelable)
                    Serializable::class.java.isAssignableFrom(BasicDashboardItem.WebTotp::class.java) ->
                        putSerializable("webtotp", webtotp as Serializable)
                    else -> throw UnsupportedOperationException(
                        "${BasicDashboardItem.WebTotp::class.java.name} must implement Parcelable or " +
                                "Serializable or must be an Enum."
                    )
                }
            }
    }

    private data class ActionDashboardToMfa(
        private val auditUuid: String,
        private val auditId: String,
        private val originDashboard: Boolean,
        private val pairingUid: String
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_dashboard_to_mfa

        /**
         * The receiving destination reads these values back by the same string keys, so renaming a
         * key on only one side loses that value.
         */
        override fun getArguments(): Bundle = Bundle().apply {
                putString("auditUuid", auditUuid)
                putString("auditId", auditId)
                putBoolean("originDashboard", originDashboard)
                putString("pairingUid", pairingUid)
            }
    }

    private data class ActionDashboardToQrscan(
        private val requestKey: String,
        private val isBasicModeVersion: Boolean,
        private val qrcodeType: QrCodeType,
        private val deeplink: String?)
    : NavDirections {
        override fun getActionId(): Int = R.id.action_dashboard_to_qrscan

        override fun getArguments(): Bundle = Bundle().apply {
                putString("requestKey", requestKey)
                // Unlike the item directions, this when has no else branch: if QrCodeType matched
                // neither interface, the qrcodeType key would simply be left out instead of
                // throwing.
                when {
                    Parcelable::class.java.isAssignableFrom(QrCodeType::class.java) ->
                        putParcelable("qrcodeType", qrcodeType as Parcelable)
                    Serializable::class.java.isAssignableFrom(QrCodeType::class.java) ->
                        putSerializable("qrcodeType", qrcodeType)
                }
                putBoolean("isBasicModeVersion", isBasicModeVersion)
                // A null deeplink is still written, as a key holding a null string.
                putString("deeplink", deeplink)
            }
    }

    /**
     * Passes only the mode flag, under the same isBasicModeVersion key the scanner directions use.
     */
    private data class ActionDashboardToSettings(
        private val isBasicModeVersion: Boolean
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_dashboard_to_settings

        override fun getArguments(): Bundle = Bundle().apply {
                putBoolean("isBasicModeVersion", isBasicModeVersion)
            }
    }
}
