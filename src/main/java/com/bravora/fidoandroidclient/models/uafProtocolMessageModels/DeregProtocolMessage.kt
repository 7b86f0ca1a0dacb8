/*
 * Extends BaseProtocolMessage by passing the header up to it and adding the list of
 * AuthenticatorToDereg entries it carries.
 */
package com.bravora.fidoandroidclient.models.uafProtocolMessageModels

import androidx.annotation.Keep
import com.bravora.accepttofidocore.messaging.OperationHeader

@Keep
class DeregProtocolMessage(
    header: OperationHeader,
    val authenticators: List<AuthenticatorToDereg>
) : BaseProtocolMessage(header)
