/*
 * Declares callbacks for a list position that report a picked ProfileField, a picked
 * VerificationChannel, or a profile value edited as a string.
 */
package app.ui.listeners

import app.totp.convert.ProfileField
import app.totp.convert.VerificationChannel

interface ProfileActionListener2 {
    fun onProfileSelected(position: Int, profileType: ProfileField)
    fun onTypeSelected(position: Int, type: VerificationChannel)
    fun onProfileValueChanged(position: Int, profileType: ProfileField, value: String)
}
