/*
 * Carries wifi, location and sensor lists, which AnonymousBehaviorData copies into its serialized
 * fields.
 */
package anonymous.data

import us.bravora.domain.location.DataLocation
import us.bravora.domain.sensor.DataSensor
import us.bravora.domain.wifi.DataWifi

open class BehaviorSnapshot(
    val wifi : List<DataWifi>,
    val locations: List<DataLocation>,
    val sensors: List<DataSensor>
)
