package app.behavior

import background.IoScheduler
import mainthread.MainThreadSchedulers
import android.Manifest.permission
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import app.account.SdkFacade
import app.account.db.AccountRepository
import app.encoding.DateUtils2
import app.logging.Logger
import app.permission.MultiPermissionCallback
import app.permission.PermissionRequest.PermissionsHelper
import app.permission.PermissionRequestImpl
import prefs.AppPrefs
import prefs2.copyDataLocations
import prefs2.copyDataSensors
import prefs2.copyDataWifis
import app.sensing.SensingFacade
import sync.SyncScheduler
import app.util2.DateFormatter
import com.bravora.android.sdk.api.account.ItsMeAccount
import com.bravora.android.sdk.api.models.BehavioralTypes
import com.bravora.android.sdk.api.models.SolratoMeta
import com.bravora.android.sdk.api.models.request.UserBehavioralRequest
import android.app.Application as ItsMeApplication
import com.soldenix.common.isDemoModeEnabled
import io.reactivex.Single
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object BehaviorManager {

    private val notificationFetchInterval: Long = TimeUnit.MINUTES.toMillis(1)

    interface BehaviorCallback {

        fun onStarted()

        fun onResult(success: Boolean)
    }

    /**
     * Starts sensing, scanning, the recurring location fetch and periodic sync; reached only after
     * location permission is granted.
     */
    private fun startBackgroundWork() {
        if (isDemoModeEnabled()) return
        SensingFacade.start()
        SensingFacade.startScanning()
        scheduleLocationFetch()
        SyncScheduler.enqueuePeriodicWork()
    }

    @SuppressLint("CheckResult")
    private fun scheduleLocationFetch() {
        if (isDemoModeEnabled()) return
        // The scheduled fetch is stamped one minute ahead (notificationFetchInterval), so a call
        // at 12:00:00 posts a timestamp of 12:01:00.
        val postTs = Date(System.currentTimeMillis() + notificationFetchInterval)
        val timeString = DateUtils2.formatIso(postTs)
        SdkFacade
            .scheduleFetch(15, timeString, "location_fetch", true)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribe({ response ->
                Logger.info(response.data.toString())
            }, {
                Logger.error(it, "scheduleFetch error: ")
            })
    }

    @SuppressLint("CheckResult")
    private fun requestLocationFetch() {
        if (isDemoModeEnabled()) return
        val timeString = DateUtils2.formatIso(Date(System.currentTimeMillis()))
        // An interval of -1 with the final flag false asks for a single fetch now, in contrast to
        // the repeating 15-interval request scheduled in scheduleLocationFetch.
        SdkFacade
            .scheduleFetch(-1, timeString, "location_fetch", false)
            .subscribeOn(IoScheduler.io())
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribe({ response ->
                Logger.info(response.data.toString())
            }, {
                Logger.error(it, "requestLocationFetch error: ")
            })
    }

    fun refreshLocationState() {
        if (isDemoModeEnabled()) return
        fetchLocationIfEnabled()
        SensingFacade.stopScanning()
        SensingFacade.stop()
    }

    fun fetchLocationIfEnabled() {
        if (isDemoModeEnabled()) return
        if (SdkFacade.isRegistered()) {
            requestLocationFetch()
        }
    }

    /**
     * Re-requests an immediate location fetch, stops scanning and sensing, then flushes; skipped
     * entirely in demo mode like every other entry point here.
     */
    fun restartTracking() {
        if (isDemoModeEnabled()) return
        refreshLocationState()
        SensingFacade.flush()
    }

    fun stopCollection() {
        if (isDemoModeEnabled()) return
        SensingFacade.reset()
    }

    fun initialize(itsMeApplication: ItsMeApplication) {
        if (isDemoModeEnabled()) return
        SensingFacade.createBuilder(itsMeApplication).stop()
    }

    fun isTrackingEnabled(account: ItsMeAccount): Boolean {
        // A missing userSettings counts as tracking disabled.
        val isSolratoTrackingEnabled = account.userSettings?.isEnableTrack ?: false
        return isSolratoTrackingEnabled && AppPrefs.isSolratoOptIn(account)
    }

    fun checkTrackingEnabledAsync(callback: (enabled: Boolean) -> Unit) {
        if (isDemoModeEnabled()) return
        // Accounts are loaded off the main thread; the callback is always delivered on the main
        // dispatcher. In demo mode the callback is never invoked.
        CoroutineScope(Dispatchers.IO).launch {
            val accounts = SdkFacade.loadAllAccounts()
            val enabled = hasTrackingEnabledAccount(accounts)
            CoroutineScope(Dispatchers.Main).launch {
                callback(enabled)
            }
        }
    }

    fun hasTrackingEnabledAccount(accounts: List<ItsMeAccount>): Boolean {
        for (account in accounts) {
            if (isTrackingEnabled(account)) {
                return true
            }
        }
        return false
    }

    fun registerDevice() {
        if (isDemoModeEnabled()) return
        AppPrefs.setSolratoFctReceived(DateFormatter.getCurrentTimeString())
    }

    @SuppressLint("CheckResult")
    fun sendBehavioralData(context: Context, callback: BehaviorCallback?= null) {
        if (isDemoModeEnabled()) return
        if (AppPrefs.userSettings.isTrackEnabled().not()) {
            return
        }
        val deviceId = SensingFacade.getStatus().anonymous_user_id
        // Sampled once before subscribing, so every upload built from this call reports the
        // sensing state as of the call, not as of when data arrives.
        var encrypted = SensingFacade.isReady() && SensingFacade.isActive() && SensingFacade.isPaused()
        var emitted = false
        SensingFacade
            .observeDevices()
            .observeOn(MainThreadSchedulers.mainThread())
            .subscribeOn(IoScheduler.io())
            .subscribe({ (deviceIds, dataset) ->
                emitted = true
                val solratoMeta = SolratoMeta()
                // Metadata values are fixed here; the server sees the same app and data version on
                // every upload.
                solratoMeta.appVersion = 1118
                solratoMeta.dataVersion = 30
                solratoMeta.isEncrypted = encrypted
                val behavioralTypes = BehavioralTypes(
                    dataset.behaviorData.sensors.copyDataSensors(),
                    dataset.behaviorData.locations.copyDataLocations(),
                    dataset.behaviorData.wifi.copyDataWifis()
                )
                val request = UserBehavioralRequest(behavioralTypes, deviceId, solratoMeta)
                // A new error subscription is added on each emitted dataset and is never disposed,
                // so repeated datasets each add another warning logger.
                SdkFacade
                    .errorSubject
                    .subscribe{
                        Logger.warn("failed sending data %s", it.message)
                    }
                // onStarted fires per emitted dataset, before any account upload begins.
                callback?.onStarted()
                CoroutineScope(Dispatchers.IO).launch {
                    // stays null until a response arrives; the first successful response wins
                    var success: Boolean? = null
                    // Only accounts with tracking enabled both in user settings and by opt-in
                    // receive the upload; with none, the merge completes at once and
                    // onResult(false) is reported.
                    val accounts = AccountRepository.getAllAccounts()
                        .filter { isTrackingEnabled(it) }
                    // Uploads for all accounts run concurrently; the first error ends the merge,
                    // so later accounts' results are not reported.
                    Single
                        .merge(accounts.map { SdkFacade.sendBehavioralData(it, request) })
                        .observeOn(MainThreadSchedulers.mainThread())
                        .subscribeOn(IoScheduler.io())
                        .doOnError {
                            Logger.error(it, "updateUserBehavior error: ")
                            callback?.onResult(false)
                        }
                        .doOnComplete {
                            Logger.info("updateUserBehavior finished for all accounts, success: $success")
                            callback?.onResult(success ?: false)
                            // Device ids are stored only after at least one account accepted the
                            // data, so a fully failed upload leaves the previous ids in place.
                            if (success == true) {
                                SensingFacade.setDeviceIds(
                                    deviceIds["sensor"],
                                    deviceIds["wifi"],
                                    deviceIds["location"]
                                )
                            }
                        }
                        .subscribe({ response ->
                            if (success == null || success == false) {
                                success = response.success
                            }
                            Logger.info("updateUserBehavior response: ${response.success}")
                        }, { })
                }

            }, {
                Logger.error(it,"Error: " )
                callback?.onResult(false)
            }, {
                // Reports true when the device stream completes without any dataset; otherwise
                // the per-account upload results report the outcome.
                if (!emitted) {
                    notifyCompleted(callback)
                }
            })
    }

    fun stopRecording() {
        if (isDemoModeEnabled()) return
        SensingFacade.stopRecording()
    }

    private fun notifyCompleted(callback: BehaviorCallback?) {
        Logger.debug("completed: ")
        callback?.onResult(true)
    }

    @SuppressLint("InlinedApi")
    fun requestLocationPermissions(activity: Activity) {
        if (isDemoModeEnabled()) return
        val request = PermissionRequestImpl(activity)
            .withPermissions(arrayOf(
                permission.ACCESS_FINE_LOCATION,
                permission.ACCESS_COARSE_LOCATION,
                permission.ACCESS_BACKGROUND_LOCATION
            ))
            .withMultiCallback(object : MultiPermissionCallback {
                override fun onDenied(needPermissions: Array<String?>?, disabledPermissions: Array<String?>?) {
                    // Only when background location is the sole denied permission: before Android
                    // Q it is not a separate runtime permission, so the foreground grant is enough
                    // to start work.
                    if (disabledPermissions?.size == 1 &&
                        disabledPermissions.contains(permission.ACCESS_BACKGROUND_LOCATION)) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                            startBackgroundWork()
                        }
                    }
                }

                override fun onGranted(grantedPermissions: Array<String?>?) {
                    startBackgroundWork()
                }
            })
        PermissionsHelper.request(request)
    }
}
