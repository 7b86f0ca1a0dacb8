package bluetooth

/**
 * A Bluetooth device seen in a scan: its advertised name and the scan result as JSON.
 */
class DeviceScanRecord(val name: String, var payload: String?, val address: String? = null)
