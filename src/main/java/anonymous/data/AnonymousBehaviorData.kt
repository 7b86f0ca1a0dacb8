/*
 * Holds sensor, location and wifi lists that Gson writes under the type_sensor, type_location and
 * type_wifi keys; the lists are filled from a BehaviorSnapshot or left empty.
 */
package anonymous.data

import com.google.gson.annotations.SerializedName
import us.bravora.domain.location.DataLocation
import us.bravora.domain.sensor.DataSensor
import us.bravora.domain.wifi.DataWifi

open class AnonymousBehaviorData {
    @SerializedName("type_sensor")
    var sensors : List<DataSensor> = emptyList()
        private set

    @SerializedName("type_location")
    var locations : List<DataLocation> = emptyList()
        private set

    @SerializedName("type_wifi")
    var wifi : List<DataWifi> = emptyList()
        private set

    constructor()

    /**
     * The setters are private, so this constructor is the only place the lists are assigned.
     */
    constructor(data: BehaviorSnapshot) : this() {
        sensors = data.sensors
        locations = data.locations
        wifi = data.wifi
    }

}
