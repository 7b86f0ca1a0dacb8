/*
 * Record of a latitude and longitude plus accuracy, all defaulting to zero; the base fields take
 * BaseRecord's defaults.
 */
package app.model

class LocationRecord(
    latitude: Double = 0.0,
    longitude: Double = 0.0,
    accuracy: Float? = 0.0f) : BaseRecord() {
  private var latitude: Double = 0.0
  private var longitude: Double = 0.0
  /**
   * Unlike the coordinates this is nullable; passing null makes getAccuracy return null.
   */
  private var accuracy: Float? = 0.0f

  init {
    this.latitude = latitude
    this.longitude = longitude
    this.accuracy = accuracy
  }

  fun getAccuracy(): Float? {
    return accuracy
  }

  fun getLatitude(): Double {
    return latitude
  }

  fun getLongitude(): Double {
    return longitude
  }
}
