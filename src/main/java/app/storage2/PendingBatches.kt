package app.storage2

import app.model.LocationRecord
import app.model.SensorRecord
import app.model.WifiRecord
import java.util.UUID

/**
 * Rows handed out in a batch, kept under the batch id until the batch is deleted.
 */
internal object PendingBatches {
    /**
     * mutableMapOf is not thread-safe, so access to these maps has to stay on one thread at a
     * time.
     */
    val wifis: MutableMap<UUID, Array<WifiRecord>> = mutableMapOf()
    val sensors: MutableMap<UUID, Array<SensorRecord>> = mutableMapOf()
    val locations: MutableMap<UUID, Array<LocationRecord>> = mutableMapOf()
}
