/*
 * Persists a fetched user profile by passing the account's pairingUId and the profile data to
 * AccountRepository.updateProfile.
 */
package auth

import com.bravora.android.sdk.api.models.response.UserProfileResponse

import app.account.DataResult

import app.account.db.AccountRepository

internal class UserProfileSaver(
    private val client: AccepttoApiClient,
    private val profile: DataResult<UserProfileResponse>
) {
    /**
     * Update user profile
     */
    suspend fun saveProfile() {
        // Because this is a suspend function, it can only be called from a coroutine or another
        // suspend function.
        AccountRepository.updateProfile(client.account.pairingUId, profile.data)
    }
}
