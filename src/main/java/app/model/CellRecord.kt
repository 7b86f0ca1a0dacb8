/*
 * Record of a count and name; BaseRecord() gets no arguments, so metadata starts null.
 */
package app.model

class CellRecord(
    count: Int = 0,
    name: String = "UNKNOWN") : BaseRecord() {
  private var count: Int = 0
  private var name: String = ""

  init {
    this.count = count
    this.name = name
  }

  fun getCount(): Int {
    return count
  }

  fun getName(): String {
    return name
  }
}
