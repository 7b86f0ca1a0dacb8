/*
 * Returns the user profile already held on the client's account, wrapped in a DataResult, or null
 * when the account has none.
 */
package auth

import app.account.DataResult
import com.bravora.android.sdk.api.models.response.UserProfileResponse

class UserProfileFetchCoroutine(
    private val client: AccepttoApiClient,
) {
    suspend operator fun invoke(): DataResult<UserProfileResponse>? {
        val responseBody = client.account.userProfileResponse

        responseBody?.let { body ->
            return DataResult(body, true, true)
        }

        return null
    }
}
