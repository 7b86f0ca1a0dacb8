/*
 * Discovery result: the client's supported UAF versions, vendor and version, together with the
 * authenticators it can offer.
 */
package com.bravora.fidoandroidclient.models

import androidx.annotation.Keep
import com.bravora.accepttofidocore.messaging.Version

@Keep
class DiscoveryData(
    val supportedUAFVersions: List<Version>,
    val clientVendor: String,
    val clientVersion: Version,
    val availableAuthenticators: List<Authenticator>
)
