package app.model

/**
 * Record holding one required ssdi string, exposed only through getSsdi.
 */
class WifiRecord(ssdi: String) : BaseRecord() {
  private var ssdi: String = ""

  init {
    this.ssdi = ssdi
  }

  fun getSsdi(): String {
    return ssdi
  }
}
