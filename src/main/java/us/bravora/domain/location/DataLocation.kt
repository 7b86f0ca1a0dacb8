/*
 * Location sample with optional accuracy; time serializes only as the inherited timestamp.
 */
package us.bravora.domain.location

import us.bravora.domain.BaseSolrato

data class DataLocation(
    val location: DataLocationPos,
    @Transient val time: String?,
    val accuracy: Float?
) : BaseSolrato(timestamp = time)
