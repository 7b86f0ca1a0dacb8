package util

/**
 * The line separator of texts that are signed and checked on the server side: always "\n", so the
 * signature does not depend on the platform.
 */
object LineSeparators {
    /**
     * Changing this changes every signature made over text joined with it.
     */
    fun getLineSeparator(): String = "\n"
}
