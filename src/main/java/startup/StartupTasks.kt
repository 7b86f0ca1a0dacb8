package startup

import account.migration.AuthenticateMigration
import android.content.Context
import com.soldenix.common.AppVariant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * One-time work that must end before the start screen reads the accounts: moving the accounts and
 * codes of the older app into this one.
 */
object StartupTasks {
    private var tasks: Job? = null

    fun run(context: Context) {
        // Only the first call starts the migration. tasks is never cleared, so later calls do
        // nothing even after it has ended.
        if (tasks != null) return
        // The application context is kept so the coroutine holds no activity.
        val appContext = context.applicationContext
        tasks = CoroutineScope(Dispatchers.Main).launch {
            AuthenticateMigration.migrate(appContext, AppVariant.valueOf("authenticate") == AppVariant.authenticate)
        }
    }

    /**
     * Returns at once when run was never called.
     */
    suspend fun await() {
        tasks?.join()
    }
}

/** Runs actions once the start-up tasks are done. */
class StartupGate(private val scope: CoroutineScope) {
    fun runWhenReady(action: () -> Unit) {
        // The action runs in the caller's scope after the migration and is dropped if that scope
        // is cancelled first.
        scope.launch {
            StartupTasks.await()
            action()
        }
    }
}
