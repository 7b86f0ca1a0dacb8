package app.placeholder

/**
 * Stateless singleton, so repeated perform calls leave nothing changed.
 */
object Bootstrap {
    // Intentionally does nothing.
    fun perform() {
    }
}
