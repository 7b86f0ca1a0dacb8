/*
 * Contract for a session reporter that reports whether it is active, gives its session type and
 * reports sessions identified by id.
 */
package app.session

interface SessionReporter {

    fun isActive(): Boolean

    fun getSessionType(): SessionType

    fun reportSession(sessionDetails: SessionDetails)

    enum class SessionType {
        CRASHLYTICS, PERFORMANCE, MATT_SAYS_HI
    }

    data class SessionDetails(val sessionId: String)
}
