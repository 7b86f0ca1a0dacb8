/*
 * Converts the server's public-key parameter list into GMS PublicKeyCredentialParameters, copying
 * type and algorithm in order; a null list yields an empty list.
 */
package com.bravora.fidoandroidclient.views

import com.bravora.fidoandroidclient.models.fido2.PublicKey
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters

internal object PublicKeyParamsMapper : (List<PublicKey>?) -> List<PublicKeyCredentialParameters> {
    override fun invoke(list: List<PublicKey>?): List<PublicKeyCredentialParameters> {
        return ArrayList<PublicKeyCredentialParameters>().also { result ->
            list?.forEach {
                result.add(PublicKeyCredentialParameters(it.type, it.alg))
            }
        }
    }
}
