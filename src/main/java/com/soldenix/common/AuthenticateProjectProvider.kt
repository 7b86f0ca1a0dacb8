/*
 * Always returns the SDK's AUTHENTICATE Firebase project constant to callers.
 */
package com.soldenix.common

import com.bravora.android.sdk.api.models.firebase.Firebase

object AuthenticateProjectProvider {

    fun getProject(): Firebase.Projects {
        return Firebase.Projects.AUTHENTICATE
    }
}
