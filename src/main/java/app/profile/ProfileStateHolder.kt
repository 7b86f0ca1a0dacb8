/*
 * Keeps one shared copy of the user profile and the flags derived from it, and refreshes them
 * whenever a non-null profile is assigned.
 */
package app.profile

import com.bravora.android.sdk.api.models.response.UserProfileResponse

object ProfileStateHolder {

    var userProfile: UserProfileResponse? = null
        set(value) {
            field = value
            if (value != null) {
                // Order matters: the hasPhone setter clears phoneConfirmed, so phoneConfirmed has
                // to be set after it. Assigning null leaves all flags as they were.
                hasPhone = value.phoneNumber.isNotBlank()
                phoneConfirmed = value.phoneConfirmed
                secondEmailConfirmed = value.isSecondEmailConfirmed()
                hasQuestion = value.question.isNotBlank()
            }
        }

    // Setting the phone presence resets its confirmation state
    var hasPhone: Boolean = false
        set(value) {
            field = value
            phoneConfirmed = false
        }

    var phoneConfirmed = false

    var hasQuestion: Boolean = false

    var secondEmailConfirmed: Boolean = false
}
