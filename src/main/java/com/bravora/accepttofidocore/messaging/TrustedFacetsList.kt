package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * An empty array by default, so an unset list has no facets.
 */
@Keep
class TrustedFacetsList {
    var trustedFacets: Array<TrustedFacets> = arrayOf()
}
