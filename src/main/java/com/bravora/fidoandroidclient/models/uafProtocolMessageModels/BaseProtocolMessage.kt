/*
 * Open base class that gives each protocol message subclass, such as the dereg and reg/auth
 * messages, a shared OperationHeader.
 */
package com.bravora.fidoandroidclient.models.uafProtocolMessageModels

import androidx.annotation.Keep
import com.bravora.accepttofidocore.messaging.OperationHeader

@Keep
open class BaseProtocolMessage(val header: OperationHeader)
