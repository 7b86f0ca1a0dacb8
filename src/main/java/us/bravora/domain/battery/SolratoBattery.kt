/*
 * Battery reading whose scale and level default to -1; time serializes as timestamp.
 */
package us.bravora.domain.battery

import us.bravora.domain.BaseSolrato

class SolratoBattery(
    val scale: Int = -1,
    val level: Int = -1,
    @Transient val time: String?
) : BaseSolrato(timestamp = time)
