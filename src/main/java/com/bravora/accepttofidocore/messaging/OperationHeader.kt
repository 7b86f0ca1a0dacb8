package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * upv defaults to 1.0 and appID to empty; op has no default and must be set.
 */
@Keep
class OperationHeader {
    var upv: Version = Version(1, 0)
    lateinit var op: Operation
    var appID: String = ""
    var serverData: String? = null
}
