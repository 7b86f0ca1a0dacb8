package androidx.lifecycle

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Class that implements [LifecycleOwner] interface so you don't need to implement it
 * yourself.
 */
open class LifecycleService : Service(), LifecycleOwner {
    /**
     * The dispatcher is bound to this service and is the only source of the lifecycle exposed
     * below.
     */
    private val dispatcher = ServiceLifecycleDispatcher(this)

    override val lifecycle: Lifecycle
        get() = dispatcher.lifecycle

    override fun onBind(intent: Intent): IBinder? {
        // Returns null, so binding yields no binder; an override that returns one should still
        // call super so the dispatcher is told.
        dispatcher.onServicePreSuperOnBind()
        return null
    }

    @Deprecated("Deprecated in Java")
    @Suppress("DEPRECATION")
    override fun onStart(intent: Intent?, startId: Int) {
        // The dispatcher is notified before super in each callback, so observers get the event
        // first.
        dispatcher.onServicePreSuperOnStart()
        super.onStart(intent, startId)
    }

    // super.onStartCommand calls onStart(), which in LifecycleService
    // results in a dispatcher.onServicePreSuperOnStart() call.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        dispatcher.onServicePreSuperOnCreate()
        super.onCreate()
    }

    override fun onDestroy() {
        dispatcher.onServicePreSuperOnDestroy()
        super.onDestroy()
    }
}
