/*
 * Extends BaseProtocolMessage with a challenge string, a Policy and a username that may be null,
 * and passes the header up to the base class.
 */
package com.bravora.fidoandroidclient.models.uafProtocolMessageModels

import androidx.annotation.Keep
import com.bravora.accepttofidocore.messaging.OperationHeader

@Keep
class RegAuthProtocolMessage(header: OperationHeader,
                             val challenge: String,
                             val username: String?,
                             val policy: Policy
) : BaseProtocolMessage(header)
