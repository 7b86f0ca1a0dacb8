/*
 * Builds crash-report process details for this app's processes. listAppProcesses asks the activity
 * manager for running processes, keeps only those sharing the app's uid, and flags the one whose
 * name matches the app's default process name. findCurrentProcess picks the entry with this
 * process's pid, falling back to a record built from the API-dependent name lookup.
 */
package diagnostics

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import crashreport.CrashReport

object ProcessHelper {
    /**
     * Returns an empty string below API 28, and also when the platform returns null.
     */
    private fun currentProcessName(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Process.myProcessName()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName() ?: ""
        } else {
            ""
        }
    }

    /**
     * Delegates to buildProcessInfo with isDefaultProcess fixed to false.
     */
    @JvmOverloads
    fun createProcessInfo(processName: String, processId: Int, importance: Int): CrashReport.Session.Event.Application.ProcessDetails {
        return buildProcessInfo(processName, processId, importance, isDefaultProcess = false)
    }

    @JvmOverloads
    fun buildProcessInfo(processName: String, pid: Int = 0, importance: Int = 0, isDefaultProcess: Boolean = false): CrashReport.Session.Event.Application.ProcessDetails = CrashReport.Session.Event.Application.ProcessDetails.builder()
        .setProcessName(processName)
        .setPid(pid)
        .setImportance(importance)
        .setDefaultProcess(isDefaultProcess)
        .build()

    /**
     * Returns an empty list when the service cannot be obtained or reports no processes.
     */
    fun listAppProcesses(context: Context): List<CrashReport.Session.Event.Application.ProcessDetails> {
        val appUid = context.applicationInfo.uid
        val defaultProcessName = context.applicationInfo.processName
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

        return activityManager?.runningAppProcesses?.filterNotNull()
            ?.filter { it.uid == appUid }
            ?.map { info: ActivityManager.RunningAppProcessInfo ->
                CrashReport.Session.Event.Application.ProcessDetails.builder()
                    .setProcessName(info.processName)
                    .setPid(info.pid)
                    .setImportance(info.importance)
                    .setDefaultProcess(info.processName == defaultProcessName)
                    .build()
            } ?: emptyList()
    }

    fun findCurrentProcess(context: Context): CrashReport.Session.Event.Application.ProcessDetails {
        val pid = Process.myPid()
        // If this pid is absent from the list, for example pid 4321, the fallback has importance 0
        // and isDefaultProcess false.
        return listAppProcesses(context).firstOrNull { it.pid == pid } ?: buildProcessInfo(currentProcessName(), pid)
    }
}
