/*
 * Saves the anonymisation choice in AppPrefs and passes the same flag to the recording, location
 * and Wi-Fi switches of the sensing facade.
 */
package prefs2

import app.sensing.SensingFacade
import prefs.AppPrefs

object PrivacySettings {
    fun applyAnonymization(value: Boolean) {
        AppPrefs.setSolratoAnonymised(value)
        SensingFacade.instance.apply {
            setRecordingEnabled(value)
            setLocationEnabled(value)
            setWifiEnabled(value)
        }
    }
}
