package app.model

/**
 * Record of x, y and z values with a type string; all four must be passed at construction, but z
 * may be null.
 */
class SensorRecord(
    x: Float,
    y: Float,
    z: Float?,
    type: String
) : BaseRecord() {
  private var z: Float? = 0f
  private var x: Float = 0f
  private var y: Float = 0f
  private var type: String = ""

  init {
    this.x = x
    this.y = y
    this.z = z
    this.type = type
  }

  fun getType(): String {
    return type
  }

  fun getX(): Float {
    return x
  }

  fun getY(): Float {
    return y
  }

  fun getZ(): Float? {
    return z
  }
}
