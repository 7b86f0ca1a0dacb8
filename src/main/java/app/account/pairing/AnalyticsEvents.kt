/*
 * Requests the push messaging token asynchronously and, once it arrives, registers it with the SDK
 * under the current project's name.
 */
package app.account.pairing

import app.account.SdkFacade
import com.soldenix.common.AuthenticateProjectProvider
import com.google.firebase.messaging.FirebaseMessaging
import app.logging.Logger
import com.google.android.gms.tasks.Task

interface AnalyticsEvents {
    companion object FirebaseTokenSyncImpl {
        fun fetchToken(onCompletion: () -> Unit = {}) {
            FirebaseMessaging
                .getInstance()
                .token
                .addOnCompleteListener { onTokenComplete(onCompletion, it) }
        }

        /**
         * Runs as the task's completion listener. The token is registered only when the task
         * succeeded with a non-null result, but onCompletion is called in every case.
         */
        private fun onTokenComplete(onCompletion: () -> Unit, task: Task<*>) {
            if (task.isSuccessful) {
                (task.result as String?)?.let { token ->
                    Logger.e("Firebase Token received")
                    val project = AuthenticateProjectProvider.getProject()
                    SdkFacade.setFirebaseToken(project.name, token)
                }
            }
            onCompletion()
        }
    }
}
