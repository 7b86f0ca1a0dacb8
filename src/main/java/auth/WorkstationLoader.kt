/*
 * Reads the stored workstations for the client account's pairing UID and wraps them in a
 * ListResult marked successful and as coming from cache.
 */
package auth

import com.bravora.android.sdk.api.models.response.WorkstationResponse
import app.account.ListResult
import app.account.db.WorkstationRepository

// Data Fetching
internal suspend fun loadWorkstations(client: AccepttoApiClient): ListResult<WorkstationResponse> {
    val workstations =
        WorkstationRepository.fetchWorkstations(pairingUid = client.account.pairingUId)

    // Success is true even when no rows match, so an empty list is still a successful result.
    return ListResult(
        items = workstations,
        success = true,
        fromCache = true
    )
}
