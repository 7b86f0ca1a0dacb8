/*
 * Record holding one name, which defaults to "N/A" when omitted.
 */
package app.model

class ReadingRecord(name: String = "N/A") : BaseRecord() {
  private var name: String = ""

  init {
    this.name = name
  }

  fun getName(): String {
    return name
  }
}
