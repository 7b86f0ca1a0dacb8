/*
 * Peripheral name whose transient time is serialized only as the inherited timestamp.
 */
package us.bravora.domain.bluetooth

import us.bravora.domain.BaseSolrato

data class SolratoPeripheral(
    val name: String,
    @Transient val time: String?
) : BaseSolrato(timestamp = time)
