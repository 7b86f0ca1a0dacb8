/*
 * Declares the credential store's access points: a Single-returning lookup by rpId and username,
 * plus single and bulk inserts.
 */
package credential

import com.bravora.fidoandroidclient.models.fido2.FidoCredential
import io.reactivex.Single

interface CredentialDao {

    fun findCredentials(rpId: String, username: String): Single<List<FidoCredential>>

    fun insert(credential: FidoCredential)

    fun insertAll(vararg credentials: FidoCredential)
}
