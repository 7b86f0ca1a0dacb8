/*
 * Receives Firebase Cloud Messaging pushes and token refreshes and turns each data push into an
 * in-app action, a foreground authentication screen or a system notification. onMessageReceived
 * hands data payloads to a background coroutine that first tries processPairingPush, which checks
 * pairing_uid and dispatches on the operation and interactive_type keys through processSilentPair.
 * Only when that returns false does handleSaNotification map the data into an audit log and notify
 * by push type. Both paths end in showAuthActivity in the foreground, or in showActionNotification
 * or showFidoNotification, which build intents, pick one of four sound/vibration channels and post
 * under notification ID 1.
 */
package com.soldenix.common

import app.account.AuthMethod2
import app.account.SdkFacade
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.audit.PushAuditMapper
import app.behavior.BehaviorManager
import com.bravora.android.sdk.api.models.ForegroundLocation
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.MainActivity
import com.soldenix.common.ui.notification.NotificationActivity
import com.soldenix.common.ui.splash.SplashActivity
import com.soldenix.common.ui.start.StartActivity
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.RemoteMessage
import navigation.ActivityNavigator
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.Logger
import app.account.pairing.AccountHolder
import app.account.pairing.AccountUnpairer
import app.account.pairing.PasscodeKeyguardChecker
import app.account.pairing.PasscodeChecks
import prefs.AppPrefs
import prefs.PrefsStore
import prefs.UserSettings
import secureauth.android.token.R
import app.utils.Analytics
import app.utils.BleSupportHelper2
import app.totp2.TotpManager
import app.wear.sync.WearDataSender

/**
 * The wear field is filled by Hilt injection; onNewToken and onMessageReceived are the only entry
 * points, and every other method here is private.
 */
class AccepttoFirebaseMessagingService : Hilt_AccepttoFirebaseMessagingService() {
    companion object {
        private val TAG = AccepttoFirebaseMessagingService::class.java.simpleName
    }

    /**
     * handleSaNotification passes PCODE, PINFO, PAN, SPAN and BPAN audit logs to sendP2aNotify
     * after posting the phone notification.
     */
    @Inject
    lateinit var wear: WearDataSender

    /**
     * Read once when the service instance is constructed, so a change to AppPrefs.isLockAccount
     * takes effect only in a new instance. When true, workstation-seed handling, the operation and
     * interactive branches of processSilentPair and notification action buttons are skipped, and
     * notification taps open SplashActivity.
     */
    private val isWearDevice: Boolean = AppPrefs.isLockAccount

    /**
     * Values of the "operation" data key. An unknown value matches no branch, yet it still ends
     * payload handling, so the interactive branch is not reached.
     */
    enum class PushOperation(val type: String) {
        UNPAIR_DEVICE("unpair_device"),
        LOCATION_FETCH("location_fetch"),
        EMAIL_VERIFIED("email_verified"),
        DEVICE_PAIRED("device_paired"),
        REFRESH_WORKSTATIONS("refresh_workstations"),
        SILENT_PAIR("silent_pair"),
    }

    /**
     * Values of the "interactive_type" data key: FORCE sets the force accept/decline flag, FIDO
     * routes to showFidoNotification, and SYMBOL forces full mode in the foreground and the force
     * extra in the background.
     */
    enum class PushCategory(val type: String) {
        FORCE("force_push_accept_decline_category"),
        FIDO("fido_accept_decline_category"),
        SYMBOL("symbol_category")
    }

    /**
     * Data payload keys; WORKSTATION_SEED is tested only for presence and its value is never read.
     */
    enum class PushDataKey(val type: String) {
        OPERATION("operation"),
        INTERACTIVE("interactive_type"),
        WORKSTATION_SEED("workstation_seed_available")
    }

    /**
     * Data key read from a silent_pair push and handed to AuthEventBus.
     */
    enum class ExtraKey(val value: String) {
        INVITATION_TOKEN("invitation_token")
    }

    /**
     * Called whenever FCM issues a new registration token; storing it at once keeps the SDK on the
     * current token for the active project.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        Logger.i("Refreshed token received")
        storeFcmToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Pushes arriving before the SDK is ready are dropped here, not queued, so nothing replays
        // them later.
        if (!SdkFacade.isReady()) return

        Logger.e("Push notification received")

        val from = remoteMessage.from!!

        Logger.i("From: $from")

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            // Runs on an IO coroutine so the FCM callback returns at once. The SA audit-log
            // handler runs only when the pairing handler returns false: pairing_uid missing on a
            // non-silent push, no account for the UID, or a workstation seed marker.
            CoroutineScope(Dispatchers.IO).launch {
                if (!processPairingPush(remoteMessage)) {
                    handleSaNotification(remoteMessage)
                }
            }
        } else {
            Logger.w("")
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.run {
            // The notification part of a message is only logged; all behaviour comes from the data
            // map.
            Logger.i("Message Notification Body: ${this.body}")
        }
    }

    @SuppressLint("CheckResult")
    private suspend fun processPairingPush(remoteMessage: RemoteMessage): Boolean {
        // Audit log identifiers are optional; when absent they travel as null into the
        // NotificationActivity extras.
        val logUuid = remoteMessage.data["audit_log_uuid"]
        val logId = remoteMessage.data["audit_log_id"]
        // True only when interactive_type equals the FORCE category string; any other value, or
        // none, gives false.
        val forceAcceptDeclineAction =
            remoteMessage.data[PushDataKey.INTERACTIVE.type] == PushCategory.FORCE.type
        // A missing pairing_uid becomes an exception so the catch block decides the outcome: a
        // silent_pair operation continues with an empty pairing UID, anything else is reported to
        // analytics and returns false so handleSaNotification gets the message.
        val pairingUid: String = try {
            remoteMessage.data["pairing_uid"]
                ?: throw IllegalArgumentException("AccepttoFirebaseMessagingService - pairing_uid cannot be null")
        } catch (e: Exception) {

            if (remoteMessage.data[PushDataKey.OPERATION.type] == PushOperation.SILENT_PAIR.type) {
                // The empty UID gets through because processSilentPair skips the account lookup
                // for silent_pair operations.
                return processSilentPair("", remoteMessage, logUuid, logId, forceAcceptDeclineAction)
            }

            val paramsEbx = bundleOf("DESCRIPTION" to "AccepttoFirebaseMessagingService - pairing_uid cannot be null")
            Analytics.logEvent("PUSH_NOTIFICATION", paramsEbx)

            Logger.error(e, "AccepttoFirebaseMessagingService - pairing_uid cannot be null")
            return false
        }

        return processSilentPair(pairingUid, remoteMessage, logUuid, logId, forceAcceptDeclineAction)
    }

    /**
     * Handles every push that carried a pairing UID or a silent_pair operation and returns true
     * once it is consumed, after logging a PUSH_NOTIFICATION analytics event. It returns false,
     * with no analytics event, only when no account matches the UID or a workstation seed marker
     * is recorded. Inside the labeled payload block the first matching branch wins: operation,
     * then interactive type, then the plain fallback notification.
     */
    private suspend fun processSilentPair(pairingUid: String, remoteMessage: RemoteMessage, logUuid: String?, logId: String?, forceAcceptDeclineAction: Boolean): Boolean {

        // silent_pair pushes arrive before pairing exists, so there is no account to find; every
        // other push needs an account paired under this UID.
        if (remoteMessage.data[PushDataKey.OPERATION.type] != PushOperation.SILENT_PAIR.type) {
            val account = SdkFacade.getAccountByPairingUid(pairingUid)
            if (account == null) {
                Logger.w("AccepttoFirebaseMessagingService - There is no account paired in app with this pairing_uid")
                return false
            }
        }

        // On phones the seed marker only sets a TotpManager flag; returning false lets
        // handleSaNotification still process the same push.
        if (!isWearDevice) {
            if (remoteMessage.data[PushDataKey.WORKSTATION_SEED.type] != null) {
                TotpManager.setWorkstationSeedAvailable(true)
                return false
            }
        }

        // The label lets each branch leave with return@payload while still reaching the analytics
        // code after the block.
        run payload@{
            if (!isWearDevice) {
                // A push carrying both operation and interactive_type is handled only as an
                // operation, because this branch always returns from the block.
                remoteMessage.data[PushDataKey.OPERATION.type]?.let { operation ->
                    when (operation) {
                        PushOperation.UNPAIR_DEVICE.type -> {
                            // Unpairing starts only in the foreground, so a background unpair push
                            // does nothing here; relaunchAppAction is the callback run after
                            // unpairing.
                            if (ItsMeApplication.instance.isInForeground())
                                AccountUnpairer.unpairByUid(true, pairingUid, this::relaunchAppAction)
                        }

                        PushOperation.LOCATION_FETCH.type -> {
                            updateLocationTracking()
                        }

                        PushOperation.EMAIL_VERIFIED.type -> {
                            SessionState.emailVerifiedSubject.onNext(true)
                        }

                        PushOperation.DEVICE_PAIRED.type -> {
                            SessionState.locationChangeSubject.onNext(true)
                        }

                        PushOperation.REFRESH_WORKSTATIONS.type -> {
                            AuthEventBus.booleanState.onNext(true)
                        }

                        PushOperation.SILENT_PAIR.type -> {
                            // The invitation token is sent on its own coroutine, so this method
                            // logs analytics and returns true without waiting for delivery.
                            CoroutineScope(Dispatchers.IO).launch {
                                saveInvitationToken(remoteMessage)
                            }
                        }
                    }
                    return@payload
                }
            }

            if (!isWearDevice) {
                // Reached only when no operation key is present. The foreground check comes first,
                // so a FIDO or SYMBOL push in the foreground opens the auth screen instead of
                // posting a notification.
                remoteMessage.data[PushDataKey.INTERACTIVE.type]?.let {
                    when {
                        ItsMeApplication.instance.isInForeground() -> {
                            Logger.i("Message data payload: ${remoteMessage.data}")
                            // fullModePermanentOn is true only for the SYMBOL category, which
                            // makes showAuthActivity bypass basic mode.
                            showAuthActivity(
                                logUuid,
                                logId,
                                pairingUid,
                                remoteMessage.data[PushDataKey.INTERACTIVE.type] == PushCategory.SYMBOL.type
                            )
                        }

                        remoteMessage.data[PushDataKey.INTERACTIVE.type] == PushCategory.FIDO.type -> {
                            // FIDO pushes take basic mode as the full-mode flag, and their tap
                            // intent always carries false for the force extra.
                            showFidoNotification(
                                UserSettings.isBasicModeEnabled(),
                                logUuid,
                                logId,
                                remoteMessage.data["title"],
                                remoteMessage.data["body"],
                                pairingUid
                            )
                        }

                        remoteMessage.data[PushDataKey.INTERACTIVE.type] == PushCategory.SYMBOL.type -> {
                            // SYMBOL pushes ignore basic mode, so on a phone the tap always opens
                            // NotificationActivity, with the force accept/decline extra set to
                            // true.
                            showActionNotification(
                                false,
                                logUuid,
                                logId,
                                remoteMessage.data["title"],
                                remoteMessage.data["body"],
                                true,
                                pairingUid,
                                longText = false,
                                0
                            )
                        }

                        else -> {
                            // Remaining interactive types, FORCE among them, use the basic-mode
                            // setting and the flag derived from the FORCE category.
                            showActionNotification(
                                UserSettings.isBasicModeEnabled(),
                                logUuid,
                                logId,
                                remoteMessage.data["title"],
                                remoteMessage.data["body"],
                                forceAcceptDeclineAction,
                                pairingUid,
                                longText = false,
                                0
                            )
                        }
                    }
                    return@payload
                }
            }

            // Wear devices skipped both branches above. An interactive push becomes an action
            // notification whose tap opens SplashActivity, since createNotificationIntent always
            // chooses it on wear, and no buttons are added on wear.
            if (isWearDevice && ItsMeApplication.instance.canShowNotifications() &&
                remoteMessage.data[PushDataKey.INTERACTIVE.type] != null
            ) {
                showActionNotification(
                    UserSettings.isBasicModeEnabled(),
                    logUuid,
                    logId,
                    remoteMessage.data["title"],
                    remoteMessage.data["body"],
                    forceAcceptDeclineAction,
                    pairingUid,
                    longText = false,
                    0
                )
            } else if (ItsMeApplication.instance.canShowNotifications()) {
                // Fallback for phone pushes with neither key, or wear pushes without
                // interactive_type: a long-text notification with no audit IDs and no pairing UID,
                // so no buttons are attached and the tap intent carries null identifiers.
                showActionNotification(
                    UserSettings.isBasicModeEnabled(),
                    null,
                    null,
                    remoteMessage.data["title"],
                    remoteMessage.data["body"],
                    false,
                    null,
                    longText = true,
                    0
                )
            }
        }

        // Firebase Analytics stats
        val firebaseAnalytics = FirebaseAnalytics.getInstance(ItsMeApplication.instance)
        // Either key may be absent, in which case the bundle holds null under its name; the event
        // is logged for every consumed push, including silent and fallback ones.
        val paramsBundle = Bundle()
        paramsBundle.putString(
            "PUSH_INTERACTIVE_TYPE",
            remoteMessage.data[PushDataKey.INTERACTIVE.type]
        )
        paramsBundle.putString(
            "PUSH_OPERATION_TYPE",
            remoteMessage.data[PushDataKey.OPERATION.type]
        )

        val description = "Push notification received"
        paramsBundle.putString("DESCRIPTION", description)

        firebaseAnalytics.logEvent("PUSH_NOTIFICATION", paramsBundle)

        return true
    }

    /**
     * Forwards the token, or null when the push lacks one, to AuthEventBus.
     */
    private suspend fun saveInvitationToken(remoteMessage: RemoteMessage) {
        AuthEventBus.sendInvitationToken(remoteMessage.data[ExtraKey.INVITATION_TOKEN.value])
    }

    /**
     * Unpair callback. If the app is still in the foreground it restarts the UI on the main thread
     * with a cleared task; if it has moved to the background it only sets a preference so the
     * reset happens on the next foreground.
     */
    private fun relaunchAppAction() {
        if (ItsMeApplication.instance.isInForeground()) {
            CoroutineScope(Dispatchers.Main).launch {
                val pairedAccounts =
                    SdkFacade.countAccounts()
                // Example: unpairing one of two accounts leaves a count of 1 and MainActivity
                // opens; unpairing the only account leaves 0 and StartActivity opens.
                if (pairedAccounts > 0) {
                    Intent(
                        this@AccepttoFirebaseMessagingService,
                        MainActivity::class.java
                    ).apply {
                        // NEW_TASK is required to start an activity from a service context, and
                        // CLEAR_TASK drops the existing back stack so earlier screens are not left
                        // beneath the new one.
                        flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(this)
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        PrefsStore.setPermissionFlag(android.Manifest.permission.POST_NOTIFICATIONS, true)
                    }

                    Intent(
                        this@AccepttoFirebaseMessagingService,
                        StartActivity::class.java
                    ).apply {
                        flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                        startActivity(this)
                    }
                }
            }
        } else {
            AppPrefs.setNeedsToResetAppOnFirstForeground(true)
        }

    }

    /**
     * Handles pushes the pairing handler did not consume. It does nothing unless PushAuditMapper
     * reports cached data and SA notifications are enabled, and it stops when no pairing UID
     * resolves. The audit log is stored before any UI is shown, so it is kept even when the push
     * type leads to no notification.
     */
    private suspend fun handleSaNotification(remoteMessage: RemoteMessage) {

        val pushAuditMapper = PushAuditMapper
        if (!pushAuditMapper.cached() || !AppPrefs.isSaNotificationsEnabled()) return
        Logger.i("continueSANotificationCreation inside")

        val auditLogResponse: AuditLogResponse =
            pushAuditMapper.toAuditLogResponse(remoteMessage.data)

        val pairingUid: String? = PushAuditMapper.resolvePairingUid(auditLogResponse)
        if (pairingUid == null) {
            Logger.w("Not valid SA account found")
            return
        }

        SdkFacade.insertAuditLog(auditLogResponse)

        // Only SPAN counts as interactive; it sets full mode for the foreground screen and the
        // force extra for PAN-family notifications.
        val isInteractivePush =
            auditLogResponse.sa?.pushType == AuthMethod2.SPAN

        // In the foreground the auth screen opens directly, and no notification or wear message is
        // sent.
        if (ItsMeApplication.instance.isInForeground()) {
            showAuthActivity(
                auditLogResponse.logUuid,
                auditLogResponse.logId,
                pairingUid,
                isInteractivePush
            )
            return
        }

        // The active pairing is switched here only on the background path; in the foreground
        // showAuthActivity does this itself, and only on BLE devices.
        if (pairingUid.isNotBlank()) {
            SdkFacade.setActivePairingUid(pairingUid)
        }

        when (auditLogResponse.sa?.pushType) {
            AuthMethod2.PCODE, AuthMethod2.PINFO -> {
                // PCODE and PINFO pass no pairing UID, so showActionNotification adds no
                // accept/deny buttons, while a NotificationActivity tap intent still gets the
                // force extra and type 1. The body comes from the "message" key rather than "body"
                // as in the pairing path.
                showActionNotification(
                    UserSettings.isBasicModeEnabled(),
                    auditLogResponse.logUuid,
                    auditLogResponse.logId,
                    remoteMessage.data["title"],
                    remoteMessage.data["message"],
                    true,
                    null,
                    longText = true,
                    1
                )
                wear.sendP2aNotify(this, auditLogResponse)
            }
            AuthMethod2.PAN, AuthMethod2.SPAN, AuthMethod2.BPAN -> {
                // Example: with basic mode on, PAN and BPAN give full mode true, so a phone tap
                // opens SplashActivity, while SPAN gives false and opens NotificationActivity;
                // with basic mode off all three give false. Passing pairingUid allows buttons
                // here.
                showActionNotification(
                    shouldUseFullMode(auditLogResponse.sa?.pushType),
                    auditLogResponse.logUuid,
                    auditLogResponse.logId,
                    remoteMessage.data["title"],
                    remoteMessage.data["message"],
                    isInteractivePush,
                    pairingUid,
                    longText = true,
                    1
                )
                wear.sendP2aNotify(this, auditLogResponse)
            }
            else -> {
                // NO-OP
            }
        }
    }

    /**
     * Builds the channel whose ID and visible name come from getChannelId, so the in-app sound and
     * vibrate settings choose among four channels. Android keeps a channel's sound and vibration
     * once created, so creating it again with the same ID leaves those untouched.
     */
    @TargetApi(26)
    private fun buildNotificationChannel(): NotificationChannel {
        val channelId = getChannelId()
        val name = channelId
        val importance = NotificationManager.IMPORTANCE_HIGH
        val mChannel = NotificationChannel(channelId, name, importance)
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_NOTIFICATION)
            .build()
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        when (channelId) {
            "Default" -> {
                mChannel.importance = NotificationManager.IMPORTANCE_HIGH
                mChannel.enableVibration(true)
                // Android reads the pattern as alternating off and on durations in milliseconds:
                // wait 100, vibrate 250, wait 100, vibrate 500.
                mChannel.vibrationPattern = longArrayOf(100, 250, 100, 500)
                mChannel.shouldVibrate()
                mChannel.setSound(ringtoneUri, attributes)
            }
            "Only Sound" -> {
                mChannel.importance = NotificationManager.IMPORTANCE_HIGH
                mChannel.enableVibration(false)
                mChannel.vibrationPattern = longArrayOf(0)
                mChannel.setSound(ringtoneUri, attributes)
            }
            "Silent" -> {
                mChannel.importance = NotificationManager.IMPORTANCE_HIGH
                mChannel.enableVibration(true)
                mChannel.vibrationPattern = longArrayOf(100, 250, 100, 500)
                mChannel.setSound(null, attributes)
            }
            "Do not disturb" -> {
                mChannel.importance = NotificationManager.IMPORTANCE_HIGH
                mChannel.enableVibration(false)
                mChannel.vibrationPattern = longArrayOf(0)
                mChannel.setSound(null, attributes)
            }
        }
        return mChannel
    }

    /**
     * Creates the builder on the same channel ID that buildNotificationChannel uses; BigTextStyle
     * is added only for long text, so the full message shows when the notification is expanded.
     */
    private fun buildNotificationBuilder(
        title: String?,
        message: String?,
        visibility: Int,
        longText: Boolean
    ): NotificationCompat.Builder {
        val channelId = getChannelId()
        // Priority 0 is PRIORITY_DEFAULT, and auto-cancel removes the notification when it is
        // tapped.
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_sa_acc_logo)
            .setPriority(0)
            .setAutoCancel(true)
            .setContentTitle(LocalizedStrings.string(getString(R.string.app_name)))
            .setColor(
                ContextCompat.getColor(this, R.color.notification_color)
            )
            .setContentTitle(title)
            .setContentText(message)
            .setVisibility(visibility)

        // Sound and vibration are set on the builder too because Android before 8.0 has no
        // channels and takes them from the notification; from 8.0 the channel settings apply.
        val ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        when (channelId) {
            "Default" -> {
                notificationBuilder.setSound(ringtoneUri)
                notificationBuilder.setVibrate(longArrayOf(100, 250, 100, 500))
            }
            "Only Sound" -> {
                notificationBuilder.setSound(ringtoneUri)
                notificationBuilder.setVibrate(longArrayOf(0))
            }
            "Silent" -> {
                notificationBuilder.setSound(null)
                notificationBuilder.setVibrate(longArrayOf(100, 250, 100, 500))
            }
            "Do not disturb" -> {
                notificationBuilder.setSound(null)
                notificationBuilder.setVibrate(longArrayOf(0))
            }
        }

        if (longText) {
            notificationBuilder.setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(message)
            )
        }

        return notificationBuilder
    }

    private fun buildNotification(
        title: String?,
        message: String?,
        pendingIntent: PendingIntent?,
        showLongText: Boolean
    ): NotificationCompat.Builder {
        // Visibility 0 is VISIBILITY_PRIVATE, which conceals the notification content on a secure
        // lock screen.
        val notificationBuilder = buildNotificationBuilder(title, message, 0, showLongText)
        notificationBuilder.setContentIntent(pendingIntent)
        return notificationBuilder
    }

    /**
     * Adds the manifest-declared parent activities so back navigation from the opened screen
     * passes through them. Request code 0 with FLAG_UPDATE_CURRENT means a later notification
     * aimed at the same activity reuses this PendingIntent with its extras replaced, and
     * FLAG_IMMUTABLE stops the intent being filled in when sent.
     */
    private fun createPendingIntent(intent: Intent): PendingIntent? {
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntentWithParentStack(intent)

        return stackBuilder.getPendingIntent(
            0,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    /**
     * Chooses the tap target. On wear or in full mode, SplashActivity gets only the pairing UID;
     * otherwise NotificationActivity gets audit IDs, pairing UID, the force flag and the type,
     * which is 0 for pairing pushes and 1 for SA pushes.
     */
    private fun createNotificationIntent(fullModePermanentOn: Boolean, logUuid: String?, logId: String?, pairingUid: String?, forceAcceptDeclineAction: Boolean = false, notificationType: Int = 0): Intent {
        return if (isWearDevice || fullModePermanentOn) {
            Intent(this, SplashActivity::class.java).apply {
                putExtra("PARAM_PAIRING_UID", pairingUid)
            }
        } else {
            Intent(this, NotificationActivity::class.java).apply {
                putExtra("PARAM_AUDIT_LOG_UUID", logUuid)
                putExtra("PARAM_AUDIT_LOG_ID", logId)
                putExtra("PARAM_PAIRING_UID", pairingUid)
                putExtra("PARAM_FORCE_ACCEPT_DENY_ACTION", forceAcceptDeclineAction)
                putExtra("PARAM_NOTIFICATION_TYPE", notificationType)
            }
        }
    }

    /**
     * Example: vibrate with sound gives Default, vibrate without sound gives Silent, sound without
     * vibrate gives Only Sound, and neither gives Do not disturb. These strings must match the
     * cases in buildNotificationChannel and buildNotificationBuilder, which set nothing for any
     * other ID.
     */
    private fun getChannelId(): String {

        val preferences = AppPrefs

        val vibrate = preferences.isInAppVibrate()
        val playSound = preferences.isInAppSound

        val channelId: String

        when {
            vibrate && playSound -> {
                channelId = "Default"
            }
            vibrate && !playSound -> {
                channelId = "Silent"
            }
            !vibrate && playSound -> {
                channelId = "Only Sound"
            }
            else -> {
                channelId = "Do not disturb"
            }
        }

        return channelId
    }

    /**
     * With basic mode on and full mode not forced, it flags ActivityNavigator for basic mode and
     * starts its main intent from an IO coroutine. Otherwise it plays the ringtone, vibrates and
     * starts NotificationActivity at once, with audit IDs and pairing UID but no force or type
     * extras; NEW_TASK is needed because the start comes from a service.
     */
    private fun showAuthActivity(
        logUuid: String?,
        logId: String?,
        pairingUid: String?,
        fullModePermanentOn: Boolean
    ) {
        // The active pairing changes here only on BLE devices and only for a non-blank UID.
        pairingUid?.let { pairingUidParam ->
            if (pairingUidParam.isNotBlank()) {
                if (isBleDevice()) {
                    SdkFacade.setActivePairingUid(pairingUid)
                }
            }
        }

        if (UserSettings.isBasicModeEnabled() && !fullModePermanentOn) {
            CoroutineScope(Dispatchers.IO).launch {
                ActivityNavigator.basicMode = true
                startActivity(ActivityNavigator.mainIntent(this@AccepttoFirebaseMessagingService).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } else {
            BleSupportHelper2.playRingtone(this)
            BleSupportHelper2.vibrate(this)
            val intent =
                Intent(this, NotificationActivity::class.java).apply {
                    putExtra("PARAM_AUDIT_LOG_UUID", logUuid)
                    putExtra("PARAM_AUDIT_LOG_ID", logId)
                    putExtra("PARAM_PAIRING_UID", pairingUid)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    this@AccepttoFirebaseMessagingService.startActivity(this)
                }
        }
    }

    /**
     * Posts from a Default-dispatcher coroutine, so it returns before the notification appears.
     * Because pairingUid is non-null it always reaches the button checks, and none of its intents
     * carry force or type extras.
     */
    private fun showFidoNotification(
        fullModePermanentOn: Boolean,
        logUuid: String?,
        logId: String?,
        title: String?,
        body: String?,
        pairingUid: String
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            val intent =
                createNotificationIntent(
                    fullModePermanentOn,
                    logUuid,
                    logId,
                    pairingUid,
                    false,
                    0
                )
            val pendingIntent: PendingIntent? = createPendingIntent(intent)
            val notificationBuilder =
                buildNotification(title, body, pendingIntent, false)

            // Beyond the passcode condition, buttons need Android 8.0 or later, a non-wear device,
            // and a foreground-location setting other than MANDATORY; a null settings response
            // counts as not mandatory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isWearDevice) {
                // Action buttons are offered unless a required passcode check fails
                if (!PasscodeChecks.isPasscodeRequired(pairingUid) ||
                    PasscodeKeyguardChecker.isPasscodeIgnored(this@AccepttoFirebaseMessagingService, pairingUid)
                ) {
                    val userSettingsResponse = SdkFacade.getUserSettings()
                    if (userSettingsResponse?.mobileForegroundLocation != ForegroundLocation.MANDATORY) {
                        var acceptPendingIntent: PendingIntent? = null
                        var denyPendingIntent: PendingIntent? = null

                        val actionIntent =
                            Intent(
                                this@AccepttoFirebaseMessagingService,
                                NotificationActivity::class.java
                            ).apply {
                                putExtra("PARAM_AUDIT_LOG_UUID", logUuid)
                                putExtra("PARAM_AUDIT_LOG_ID", logId)
                                putExtra("PARAM_PAIRING_UID", pairingUid)

                                // One Intent serves both buttons: changing its action between the
                                // getActivity calls makes the two differ under
                                // Intent.filterEquals, so accept and deny become separate
                                // PendingIntents despite sharing request code 0.
                                action = "ACTION_ACCEPT"

                                acceptPendingIntent = PendingIntent.getActivity(
                                    this@AccepttoFirebaseMessagingService,
                                    0,
                                    this,
                                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                )

                                action = "ACTION_DENY"
                                denyPendingIntent = PendingIntent.getActivity(
                                    this@AccepttoFirebaseMessagingService,
                                    0,
                                    this,
                                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                )
                            }

                        acceptPendingIntent?.let {
                            notificationBuilder.addAction(
                                0,
                                LocalizedStrings.string(getString(R.string.push_notification_accept)),
                                it
                            )
                        }
                        denyPendingIntent?.let {
                            notificationBuilder.addAction(
                                0,
                                LocalizedStrings.string(getString(R.string.push_notification_deny)),
                                it
                            )
                        }
                    }
                }
            }

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(buildNotificationChannel())
            }
            // Every notification from this service uses ID 1, so each new one replaces the one
            // shown before it.
            notificationManager.notify(1 /* ID of notification */, notificationBuilder.build())
        }
    }

    /**
     * General notification path for pairing and SA pushes. showActionsInNotification becomes the
     * force extra on the tap intent, and buttons are added only when a pairing UID is given and
     * the same conditions as in showFidoNotification hold; their intents also carry the force flag
     * and type.
     */
    private fun showActionNotification(
        fullModePermanentOn: Boolean = false,
        logUuid: String?,
        logId: String?,
        title: String? = "Authenticator",
        body: String?,
        showActionsInNotification: Boolean,
        pairingUid: String?,
        longText: Boolean = false,
        type: Int = 0
    ) {
        CoroutineScope(Dispatchers.Default).launch {
            val intent =
                createNotificationIntent(
                    fullModePermanentOn,
                    logUuid,
                    logId,
                    pairingUid,
                    showActionsInNotification,
                    type
                )
            val pendingIntent: PendingIntent? = createPendingIntent(intent)

            val notificationBuilder =
                buildNotification(title, body, pendingIntent, longText)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isWearDevice && pairingUid != null) {
                // Action buttons are offered unless a required passcode check fails
                if (!PasscodeChecks.isPasscodeRequired(pairingUid) ||
                    PasscodeKeyguardChecker.isPasscodeIgnored(this@AccepttoFirebaseMessagingService, pairingUid)
                ) {
                    val userSettingsResponse = SdkFacade.getUserSettings()
                    if (userSettingsResponse?.mobileForegroundLocation != ForegroundLocation.MANDATORY) {
                        var acceptPendingIntent: PendingIntent? = null
                        var denyPendingIntent: PendingIntent? = null

                        val actionIntent =
                            Intent(
                                this@AccepttoFirebaseMessagingService,
                                NotificationActivity::class.java
                            ).apply {
                                putExtra("PARAM_AUDIT_LOG_UUID", logUuid)
                                putExtra("PARAM_AUDIT_LOG_ID", logId)
                                putExtra("PARAM_PAIRING_UID", pairingUid)
                                putExtra(
                                    "PARAM_FORCE_ACCEPT_DENY_ACTION",
                                    showActionsInNotification
                                )
                                putExtra("PARAM_NOTIFICATION_TYPE", type)

                                action = "ACTION_ACCEPT"

                                acceptPendingIntent = PendingIntent.getActivity(
                                    this@AccepttoFirebaseMessagingService,
                                    0,
                                    this,
                                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                )

                                action = "ACTION_DENY"
                                denyPendingIntent = PendingIntent.getActivity(
                                    this@AccepttoFirebaseMessagingService,
                                    0,
                                    this,
                                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                                )
                            }

                        acceptPendingIntent?.let {
                            notificationBuilder.addAction(
                                0,
                                LocalizedStrings.string(getString(R.string.push_notification_accept)),
                                it
                            )
                        }
                        denyPendingIntent?.let {
                            notificationBuilder.addAction(
                                0,
                                LocalizedStrings.string(getString(R.string.push_notification_deny)),
                                it
                            )
                        }
                    }
                }
            }

            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(buildNotificationChannel())
            }
            val notification: Notification = notificationBuilder.build()
            notification.flags = Notification.FLAG_AUTO_CANCEL
            // Shares ID 1 with showFidoNotification, so a FIDO notification and an action
            // notification replace each other too.
            notificationManager.notify(1 /* ID of notification */, notification)
        }
    }

    /**
     * A null token is ignored; otherwise the token is registered with the SDK under the name of
     * the project from AuthenticateProjectProvider.
     */
    private fun storeFcmToken(token: String?) {
        if (token != null) {
            SdkFacade.setFirebaseToken(
                AuthenticateProjectProvider.getProject().name,
                token
            )
        }
    }

    /**
     * True only in basic mode for a push type other than SPAN; a null type in basic mode also
     * gives true.
     */
    private fun shouldUseFullMode(authMethod: AuthMethod2?): Boolean {
        return UserSettings.isBasicModeEnabled() && authMethod != AuthMethod2.SPAN
    }

    /**
     * Runs for a location_fetch push. After the isLocationTrackingEnabled gate, collection
     * restarts only when the current account's settings enable tracking and the current account
     * has opted in; a missing account or settings counts as disabled and stops recording instead.
     */
    private fun updateLocationTracking() {
        if (!isLocationTrackingEnabled()) return
        val isLocationTrackingEnabled =
            AccountHolder.currentAccount()?.userSettings?.isEnableTrack ?: false
        if (isLocationTrackingEnabled && AppPrefs.isSolratoOptInForCurrentAccount) {
            // Collection is reset before tracking restarts, so tracking begins from empty state.
            BehaviorManager.apply {
                stopCollection()
                restartTracking()
            }
        } else {
            BehaviorManager.stopRecording()
        }
    }
}
