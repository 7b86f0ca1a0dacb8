/*
 * Thin layer between the secrets presenter and the sensing, behavior and privacy singletons.
 * shareSecrets turns the current secrets into JSON and offers them as plain text through an
 * ACTION_SEND intent to any app that accepts it.
 */
package app.secrets.share

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import app.behavior.BehaviorManager
import com.google.gson.Gson
import app.solrato.SolratoSecrets
import prefs2.PrivacySettings
import app.sensing.SensingFacade

class SolratoSecretsInteractor {

    fun getSecrets(): SolratoSecrets = SensingFacade.getStatus()

    fun fetchSecrets(context: Context, callback: BehaviorManager.BehaviorCallback) {
        BehaviorManager.sendBehavioralData(context, callback)
    }

    fun shareSecrets(context: Context, secrets: SolratoSecrets) {
        // A fresh Gson instance uses the field names of SolratoSecrets as the JSON keys.
        val sample = Gson().toJson(secrets)
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, sample)
            type = "text/plain"
        }
        ContextCompat.startActivity(context, sendIntent, null)
    }

    fun setTrackingEnabled(isChecked: Boolean) = PrivacySettings.applyAnonymization(isChecked)
}
