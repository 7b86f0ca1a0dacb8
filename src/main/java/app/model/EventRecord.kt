/*
 * Record of a level and scale, both defaulting to 0; base fields use BaseRecord defaults.
 */
package app.model

class EventRecord(
    scale: Int = 0,
    level: Int = 0) : BaseRecord() {
  private var level: Int = 0
  private var scale: Int = 0

  init {
    this.level = level
    this.scale = scale
  }

  fun getLevel(): Int {
    return level
  }

  fun getScale(): Int {
    return scale
  }
}
