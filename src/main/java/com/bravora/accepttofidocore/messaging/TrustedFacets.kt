package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * version defaults to 1.0 and ids to an empty array, never null.
 */
@Keep
class TrustedFacets {
    var version: Version = Version(1, 0)
    var ids: Array<String> = arrayOf()
}
