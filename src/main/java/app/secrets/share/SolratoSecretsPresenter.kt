package app.secrets.share

import android.content.Context
import app.solrato.SolratoSecrets

/**
 * Contract for the secrets screen.
 */
interface SolratoSecretsPresenter {

    fun subscribe()

    /** Ends what subscribe started; the screen calls it when it is destroyed. */
    fun unsubscribe()

    fun share()

    fun loadSecrets(context: Context)

    fun setTrackingEnabled(checked: Boolean)

    fun clearSecrets()

    fun getSecrets(): SolratoSecrets
}
