package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * Every field may be null; a null channelBinding means no binding data.
 */
@Keep
class FinalChallengeParams {
    var appID: String? = null
    var challenge: String? = null
    var facetID: String? = null
    var channelBinding: ChannelBinding? = null
}
