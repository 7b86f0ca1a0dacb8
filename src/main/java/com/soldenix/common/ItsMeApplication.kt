package com.soldenix.common

import android.app.Activity
import android.os.Bundle
import androidx.core.app.NotificationManagerCompat
import androidx.work.Configuration
import androidx.work.WorkManager
import app.behavior.BehaviorManager
import app.fido3.ServerConfig
import app.account.SdkFacade
import app.firebase.FirebaseTokenManager
import app.location.LocationFetcher
import app.log.data.LogDataSource
import app.logging.Logger
import app.logging2.LogLevelGatedTree
import app.utils.Analytics
import app.wear.sync.WearDataSender
import com.bravora.fidoandroidclient.core.AccepttoFIDO
import fido.protocol.FidoVersion
import kotlinx.coroutines.runBlocking
import prefs.PrefsStore
import timber.log.Timber

/**
 * The application: its fields are assigned by the generated component (ApplicationFieldInjector).
 */
open class ItsMeApplication : HiltComponentActivity() {

    lateinit var firebaseTokenManager: FirebaseTokenManager
    lateinit var locationProvider: LocationFetcher
    lateinit var wear: WearDataSender
    lateinit var internalLogUseCase: LogDataSource

    private var startedActivities = 0

    override fun onCreate() {
        // Set before anything else, so code reached during the rest of startup can read
        // ItsMeApplication.instance.
        instance = this
        super.onCreate()
        PrefsStore.init(this)
        // The FIDO library starts on the server its settings screen keeps, on FIDO 2.0: the app's request screens sign with FIDO2.
        AccepttoFIDO.initialize(this, ServerConfig.getServerEndpoint(this), FidoVersion.FidoVersionFido20)
        Analytics.init(this)
        // WorkManager.initialize throws if WorkManager is already set up, hence the check.
        if (!WorkManager.isInitialized()) WorkManager.initialize(this, Configuration.Builder().build())
        // The lambda gives null while no user settings exist.
        Timber.plant(LogLevelGatedTree { SdkFacade.getUserSettings()?.logLevel })
        // Blocks the main thread until the SDK is set up; BehaviorManager and the lifecycle
        // callbacks start only after that.
        runBlocking {
            SdkFacade.initialize(this@ItsMeApplication, object : Logger {
                override fun log(tag: String, message: String) = Logger.d("%s: %s", tag, message)
            })
        }
        BehaviorManager.initialize(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            // Counts started activities minus stopped ones; isInForeground reads this count.
            override fun onActivityStarted(activity: Activity) { startedActivities++ }
            override fun onActivityStopped(activity: Activity) { startedActivities-- }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * True from the first onStart until the matching last onStop.
     */
    fun isInForeground(): Boolean = startedActivities > 0

    fun canShowNotifications(): Boolean = NotificationManagerCompat.from(this).areNotificationsEnabled()

    companion object {
        // Reading this before onCreate has run throws UninitializedPropertyAccessException.
        lateinit var instance: ItsMeApplication
            private set
    }
}
