package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * All four binding values are optional and stay null when not supplied.
 */
@Keep
class ChannelBinding {
    var serverEndPoint: String? = null
    var tlsServerCertificate: String? = null
    var tlsUnique: String? = null
    var cid_pubkey: String? = null
}
