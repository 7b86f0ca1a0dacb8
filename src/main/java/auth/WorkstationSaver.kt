/*
 * Stamps every workstation in the response with the client account's pairing UID, changing the
 * items in place, then saves them through WorkstationRepository.
 */
package auth

import com.bravora.android.sdk.api.models.response.WorkstationResponse
import app.account.ListResult
import app.account.db.WorkstationRepository

internal suspend fun saveWorkstations(response: ListResult<WorkstationResponse>, client: AccepttoApiClient) {
    WorkstationRepository.saveWorkstations(response.items.map { it.apply { pairingUid = client.account.pairingUId } })
}
