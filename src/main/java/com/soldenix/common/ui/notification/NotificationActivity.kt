/*
 * Handles an MFA push notification that was tapped or acted on: onCreate and onNewIntent send the
 * intent down one of two paths chosen by the notification type extra. Type 1 loads the audit log
 * and replies through ApprovalReplies. Any other type looks up the account by pairing UID and
 * approves or declines through SdkFacade. Both paths need an audit log UUID or ID plus a pairing
 * UID, and finish when these are absent. On the pairing path a reply waits for the keyguard to be
 * dismissed and for location to be resolved; setUseLocation then runs the stored continuation
 * once. When no reply can be made directly, TransactionDetailFragment is shown instead.
 */
package com.soldenix.common.ui.notification

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.ForegroundLocation
import com.bravora.android.sdk.api.models.request.AuthInfo
import com.bravora.android.sdk.api.models.request.MfaApproveRequest
import com.bravora.android.sdk.api.models.request.MfaDeclineRequest
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.common.DialogFactory
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.fingerprint.authenticateFromActivity
import com.soldenix.common.ui.fingerprint.authenticateWithBiometrics
import com.soldenix.common.ui.transaction.TransactionDetailFragment
import app.account.SdkFacade
import app.account.AuthMethod2
import app.ui.binding.NotificationBinding
import app.ui.listeners.DialogClickListener
import com.soldenix.common.ui.viewbinding.viewBinding
import app.account.pairing.ApprovalReplies
import app.account.pairing.PendingTfaNotifier
import com.soldenix.common.isLocationTrackingEnabled
import app.account.pairing.PasscodeKeyguardChecker
import pairing.LocalNotifications
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.location.LocationFetcher
import app.logging.Logger
import app.permission.PermissionRequestImpl
import app.payload.SecureResult
import secureauth.android.token.R
import secureauth.android.token.common.DeviceUtil
import java.util.concurrent.atomic.AtomicBoolean

internal class NotificationActivity: HiltNotificationActivity() {

    companion object {
        private val className = NotificationActivity::class.java.name
    }

    /**
     * Used for the permission check, for the location fetch and for permission results with
     * request code 99.
     */
    @Inject
    lateinit var locationProvider: LocationFetcher

    private val binding by viewBinding(NotificationBinding::inflate)

    /**
     * Runs only after unlock and location resolution. For ACTION_ACCEPT or ACTION_DENY it builds
     * the matching request, passes it through authenticateFromActivity and sends the result
     * through SdkFacade. The toast shows the localized success text or the server's message, and
     * then the activity finishes. Any other action just finishes.
     */
    private fun handleAction(action: String, itsmeAccount: ItsMeAccount?) {
        LocalNotifications.cancelAllLocalNotifications(this)
        if (action == "ACTION_ACCEPT") {
            Logger.info("Accepted")
            // buildAuthInfo clears the location flag as it builds this request, so the flag is
            // used by this one request only.
            val mfaApproveRequest = MfaApproveRequest(
                auditLogUuid,
                auditLogId,
                AuthMethod2.REGULAR,
                authInfo = buildAuthInfo()
            )
            authenticateFromActivity(ItsMeError("-0023"), itsmeAccount, mfaApproveRequest, { secureRequest ->
                SdkFacade.approveMfa(SecureResult(mfaApproveRequest, secureRequest), itsmeAccount)
                    .observeOn(MainThreadSchedulers.mainThread())
                    .subscribeOn(IoScheduler.io())
                    .subscribe { result ->
                        val message: String = if (result.success)
                            LocalizedStrings.string(getString(R.string.push_notification_mfa_approved))
                        else
                            result.data.message.orEmpty()
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                        finish()
                    }
            })
        } else if (action == "ACTION_DENY") {
            Logger.info("Declined")
            val mfaDeclineRequest = MfaDeclineRequest(
                auditLogUuid,
                auditLogId,
                AuthMethod2.REGULAR,
                authInfo = buildAuthInfo()
            )
            authenticateFromActivity(ItsMeError("-0024"), itsmeAccount, mfaDeclineRequest, { secureRequest ->
                    SdkFacade.declineMfa(SecureResult(mfaDeclineRequest, secureRequest), itsmeAccount)
                    .observeOn(MainThreadSchedulers.mainThread())
                    .subscribeOn(IoScheduler.io())
                    .subscribe { result ->
                        val message: String = if (result.success)
                            LocalizedStrings.string(getString(R.string.push_notification_mfa_rejected))
                        else
                            result.data.message.orEmpty()
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                        finish()
                    }
            })
        } else {
            finish()
        }
    }

    /**
     * Returns true when it has taken over the reply and false when the caller should show the
     * transaction detail instead. ACTION_ACCEPT maps to "accepted" and ACTION_DENY to "denied"; a
     * null or other action returns false. It also returns false when sa is null, when wasNotMe is
     * enabled, or when pushType is BPAN and DeviceUtil.isDeviceSecure is false. For BPAN the reply
     * is sent only after biometrics succeed; a biometric failure finishes the activity.
     */
    private fun handleAuditLogResponse(auditLogResponse: AuditLogResponse): Boolean {
        val reply = when (intent.action ?: return false) {
            "ACTION_ACCEPT" -> "accepted"
            "ACTION_DENY" -> "denied"
            else -> return false
        }
            if (auditLogResponse.sa == null) return false
            if (auditLogResponse.sa?.info?.features?.wasNotMe?.enable == true) return false
            if (auditLogResponse.sa?.pushType == AuthMethod2.BPAN && !DeviceUtil.isDeviceSecure(this)) return false
            if (auditLogResponse.sa?.pushType == AuthMethod2.BPAN) {
                authenticateWithBiometrics(this,{ processAuditLogResponse(auditLogResponse, reply) }) { finish() }
            } else {
                processAuditLogResponse(auditLogResponse, reply)
            }
            return true
    }

    /**
     * getAndSet(false) reads and clears the flag in one atomic step. For example, with the flag
     * true the first call returns AuthInfo.generate() and a second call returns null.
     */
    private fun buildAuthInfo(): AuthInfo? {
        return if (locationRequested.getAndSet(false)) {
            AuthInfo.generate()
        } else {
            null
        }
    }


    /**
     * On API 26 and above, a locked keyguard must be dismissed before unlockSuccess runs, and a
     * cancelled dismiss runs unlockError. When the device is unlocked or the API level is older,
     * unlockSuccess runs at once.
     */
    private fun unlockDevice(unlockSuccess: () -> Unit, unlockError: () -> Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

            if (keyguardManager.isKeyguardLocked) {
                keyguardManager.requestDismissKeyguard(this,
                    object : KeyguardManager.KeyguardDismissCallback() {
                        override fun onDismissError() {

                        }

                        override fun onDismissSucceeded() {
                            unlockSuccess()
                        }

                        override fun onDismissCancelled() {
                           unlockError()
                        }
                    }
                )
            } else {
                unlockSuccess()
            }
        } else {
            unlockSuccess()
        }
    }

    /**
     * Holds the continuation stored by requireLocation. setUseLocation runs it once and then
     * resets it to a no-op, so a later location result can't send the reply a second time.
     */
    private var accepttoSecureJwtRequest:  (() -> Unit)  = {}
    /**
     * Written by setUseLocation and consumed by buildAuthInfo.
     */
    private val locationRequested = AtomicBoolean(false)

    /**
     * The flag is set before the continuation runs, because the continuation builds the request
     * and reads the flag through buildAuthInfo.
     */
    private fun setUseLocation(useLocation: Boolean) {
        locationRequested.set(useLocation)
        accepttoSecureJwtRequest()
        accepttoSecureJwtRequest = {}
    }

    /**
     * The continuation is stored first so that each later outcome can resume it through
     * setUseLocation: a DISABLED setting, a permission result, or a location success or failure.
     * When the permission callback gets false, this method does nothing more and the continuation
     * waits, for example for onRequestPermissionsResult.
     */
    private fun requireLocation(toInvoke: () -> Unit) {
        accepttoSecureJwtRequest = toInvoke

        val mobileForegroundLocation = account?.userSettings?.mobileForegroundLocation
        when(mobileForegroundLocation) {
            ForegroundLocation.DISABLED -> setUseLocation(false)
            else -> {
                locationProvider.checkPermission(this, account = account) {
                    if (it) {
                        requestLocation()
                    }
                }
            }
        }
    }

    /**
     * A background coroutine loads locationReady and the account, then switches to Main to pick a
     * branch. The FIDO-push extra leads to unlock and the detail screen. No action, or a forced
     * accept/deny while locationReady is false, leads to the detail screen. Otherwise the activity
     * unlocks, resolves location and replies.
     */
    private fun handleIntentWithPairing() {
        if(intent.getStringExtra("PARAM_AUDIT_LOG_UUID") == null
            && intent.getStringExtra("PARAM_AUDIT_LOG_ID") == null) {
            finish()
            return
        }
        auditLogUuid = intent.getStringExtra("PARAM_AUDIT_LOG_UUID")
        auditLogId = intent.getStringExtra("PARAM_AUDIT_LOG_ID")
        // The return inside run exits handleIntentWithPairing after finish, so pairingUid stays
        // unset on this path.
        pairingUid = intent.getStringExtra("PARAM_PAIRING_UID") ?: run {
            finish()
            return
        }
        CoroutineScope(Dispatchers.Default).launch {
            locationReady = PasscodeKeyguardChecker.isPasscodeIgnored(
                this@NotificationActivity,
                pairingUid
            )
            account =  SdkFacade.getAccountByPairingUid(pairingUid)
            val forceAcceptOrDeny = intent.getBooleanExtra("PARAM_FORCE_ACCEPT_DENY_ACTION", false)
            withContext(Dispatchers.Main) {
                when {

                    intent.hasExtra("PARAM_OPENED_FROM_FIDO_PUSH_ACTION") -> {
                        unlockDevice({
                            showTransactionDetail(true, false)
                        },{
                            finish()
                        })
                    }

                    // For example, ACTION_ACCEPT with force true and locationReady false shows the
                    // detail screen with forceAcceptDeny true. The same intent with locationReady
                    // true falls through to the else branch and replies directly.
                    intent.action == null || (forceAcceptOrDeny && !locationReady) -> {
                        LocalNotifications.cancelAllLocalNotifications(this@NotificationActivity)
                        showTransactionDetail(openedFromFidoPush, forceAcceptOrDeny)
                    }
                    else -> {
                        // The toolbar is set here because this branch shows no fragment, whereas
                        // showTransactionDetail sets the toolbar itself.
                        super@NotificationActivity.setupToolbar(false, LocalizedStrings.string(getString(R.string.mfa_transaction_screen_title)), false)
                        unlockDevice({
                            requireLocation {
                                handleAction(intent.action!!, account)
                            }
                        },{
                            finish()
                        })
                    }
                }
            }
        }
    }

    /**
     * Shows the progress bar during the fetch; on success it marks location as used and resumes
     * the continuation. On an error other than GPS off, with tracking enabled, a retry dialog
     * appears: the first call retries once with false, so the second dialog's retry does nothing,
     * and declining continues without location. When the setting isn't MANDATORY, the flow
     * continues without location.
     */
    private fun requestLocation(removeLocationFlagOnError: Boolean = true) {
        showProgressBar(true)
        locationProvider.requestLocation(lifecycleScope, account, {
            showProgressBar(false)
            setUseLocation(true)
        }, {

            showProgressBar(false)
            if (isLocationTrackingEnabled() && it != LocationFetcher.LocationError.GPS_PROVIDER_NOT_ENABLED)   {
                DialogFactory.showLocationRetryDialog(this,
                    {
                        if (removeLocationFlagOnError) {
                            requestLocation(false)
                        }
                    },
                    {
                        setUseLocation(false)
                    }, !removeLocationFlagOnError)
            } else if (account?.userSettings?.mobileForegroundLocation != ForegroundLocation.MANDATORY) {
                setUseLocation(false)
            } else {
                // With MANDATORY set, this branch never calls setUseLocation, so the stored reply
                // isn't sent. When GPS is off, the user is offered the location settings screen
                // instead.
                when (it) {
                    LocationFetcher.LocationError.GPS_PROVIDER_NOT_ENABLED -> {
                        showMessage(
                            LocalizedStrings.string(R.string.foreground_location_enable_gps_message),
                            LocalizedStrings.string(R.string.foreground_location_go_to_settings)) {
                            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            startActivity(intent)
                        }
                    }
                    LocationFetcher.LocationError.LOCATION_FETCH_TIMEOUT -> {
                        showMessage(LocalizedStrings.string(R.string.foreground_location_timeout_message))
                    }
                    LocationFetcher.LocationError.LOCATION_MOCKED -> {
                        showMessage(LocalizedStrings.string(R.string.foreground_location_mocked_message))
                    }
                    else -> {
                        Logger.error("${javaClass.simpleName} getLocation unhandled error: ${it.name}")
                    }
                }
            }
        })
    }

    private var auditLogUuid: String? = null
    private var auditLogId: String? = null
    /**
     * Assigned by both intent handlers before anything reads it. showTransactionDetail passes it
     * to the fragment.
     */
    private lateinit var pairingUid: String
    /**
     * Set from PasscodeKeyguardChecker.isPasscodeIgnored on the pairing path. When it is false, a
     * forced accept/deny goes to the detail screen.
     */
    private var locationReady = false

    /**
     * Read only by the detail branch of the pairing path. No code in this class assigns it, so it
     * stays false.
     */
    private var openedFromFidoPush: Boolean = false

    /**
     * Loaded only on the pairing path. The location checks read its userSettings through safe
     * calls, so a null account gives a null setting.
     */
    private var account: ItsMeAccount? = null

    /**
     * Marks the pending TFA for this UUID as dismissed before routing. A type extra of 1 goes to
     * handleApnsIntent; any other value, including the absent default 0, goes to the pairing path.
     */
    private fun handleIntent() {
        intent.getStringExtra("PARAM_AUDIT_LOG_UUID")?.let { PendingTfaNotifier.markDismissed(it) }
        if (intent.getIntExtra("PARAM_NOTIFICATION_TYPE", 0) == 1) {
            handleApnsIntent()
        } else {
            handleIntentWithPairing()
        }
    }

    /**
     * Checks the extras the same way as the pairing path. With no action or with a forced
     * accept/deny, it shows the detail screen with both flags false. Otherwise it loads the audit
     * log. When handleAuditLogResponse takes the reply, only the notifications are cancelled;
     * otherwise the detail screen is shown as well.
     */
    private fun handleApnsIntent() {

        if(intent.getStringExtra("PARAM_AUDIT_LOG_UUID") == null
            && intent.getStringExtra("PARAM_AUDIT_LOG_ID") == null) {
            finish()
            return
        }
        auditLogUuid = intent.getStringExtra("PARAM_AUDIT_LOG_UUID")
        auditLogId = intent.getStringExtra("PARAM_AUDIT_LOG_ID")
        pairingUid = intent.getStringExtra("PARAM_PAIRING_UID") ?: run {
            finish()
            return
        }
        lifecycleScope.launch {
            val forceAcceptOrDeny = intent.getBooleanExtra("PARAM_FORCE_ACCEPT_DENY_ACTION", false)
            val action = intent.action
            when {
                action == null || forceAcceptOrDeny == true -> {
                    showTransactionDetail(openedFromFidoPushAction = false, forceAcceptDeny = false)
                    LocalNotifications.cancelAllLocalNotifications(this@NotificationActivity)
                }

                else -> {
                    val auditLogUuid = auditLogUuid ?: ""

                    val response = SdkFacade.loadAuditLog(auditLogUuid) ?: return@launch
                    if (handleAuditLogResponse(response)) {
                        LocalNotifications.cancelAllLocalNotifications(this@NotificationActivity)
                    } else {
                        showTransactionDetail(openedFromFidoPushAction = false, forceAcceptDeny = false)
                        LocalNotifications.cancelAllLocalNotifications(this@NotificationActivity)
                    }
                }
            }
        }
    }

    /**
     * Sends the reply string through ApprovalReplies in lifecycleScope. On isSuccess the toast
     * text depends on whether the reply was "accepted" or a rejection; on failure it shows the
     * generic HTTP error. The activity finishes after the toast either way.
     */
    private fun processAuditLogResponse(
        auditLogResponse: AuditLogResponse,
        reply: String
    ) {
        lifecycleScope.launch {
            ApprovalReplies.sendApprovalReply(auditLogResponse, reply, false).run {
                val message = when {
                    isSuccess -> {
                        if (reply == "accepted")
                            LocalizedStrings.string(getString(R.string.push_notification_mfa_approved))
                        else
                            LocalizedStrings.string(getString(R.string.push_notification_mfa_rejected))
                    }
                    else -> {
                        LocalizedStrings.string(getString(R.string.error_http_unknown))
                    }
                }
                Toast.makeText(
                    this@NotificationActivity,
                    message,
                    Toast.LENGTH_LONG
                ).show()
            }
            finish()
        }
    }

    /**
     * Shows a dialog that can't be cancelled, with a close button that only dismisses it. The
     * positive button appears only when positiveText is given and runs clickOkAction.
     */
    private fun showMessage(message: String, positiveText: String? = null, clickOkAction: () -> Unit = {}) {
        DialogFactory.buildDialog(
            this,
            message = message,
            positiveText = positiveText,
            negativeText = LocalizedStrings.string(R.string.foreground_location_close),
            isCancelable = false,
            listener = object : DialogClickListener {
                override fun clickCancel() {

                }

                override fun clickOk() {
                    clickOkAction()
                }
            }).show()
    }

    /**
     * replace swaps out any fragment already in the container, so a new intent doesn't stack a
     * second detail screen. orEmpty turns a null UUID or ID into an empty string.
     */
    private fun showTransactionDetail(openedFromFidoPushAction: Boolean, forceAcceptDeny: Boolean) {
        super.setupToolbar(false, LocalizedStrings.string(getString(R.string.mfa_transaction_screen_title)), false)

        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragmentContainer,
                TransactionDetailFragment.newInstance(
                    auditLogUuid = auditLogUuid.orEmpty(),
                    auditLogId = auditLogId.orEmpty(),
                    openedFromFidoPushAction = openedFromFidoPushAction,
                    forceAcceptDeny = forceAcceptDeny,
                    pairingUid = pairingUid
                )
            )
            .commit()
    }

    override var showFlavorTag = true
    /**
     * The content view and views are set before handleIntent, because the handlers may put a
     * fragment into fragmentContainer and toggle the progress view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        initViews(binding.layoutContent, binding.progressLoading)

        handleIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored. handleIntent reads the activity's intent property, so the new
        // intent is set there first.
        intent ?: return
        setIntent(intent)
        handleIntent()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A grant fetches location. A denial under MANDATORY shows a dialog that opens the app
        // settings and leaves the continuation waiting; any other setting continues without
        // location.
        if(requestCode == 99) {
            locationProvider.onPermissionResult(grantResults, {
                requestLocation()
            }, {
                if (account?.userSettings?.mobileForegroundLocation == ForegroundLocation.MANDATORY) {
                    DialogFactory.buildDialog(this,
                        message = LocalizedStrings.string(R.string.foreground_location_accept_permissions_message),
                        positiveText = LocalizedStrings.string(
                        R.string.foreground_location_go_to_settings),
                        negativeText = LocalizedStrings.string(
                        R.string.foreground_location_close), isCancelable = false, listener = object : DialogClickListener {
                            override fun clickCancel() {

                            }

                            override fun clickOk() {
                                PermissionRequestImpl.openAppSettings(this@NotificationActivity)
                            }
                        }).show()
                } else {
                    setUseLocation(false)
                }
            })
        }
    }

}
