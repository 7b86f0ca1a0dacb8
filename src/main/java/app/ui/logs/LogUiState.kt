package app.ui.logs

/**
 * Represents UI state of a single log entry.
 */
data class LogUiState(
    val id: Long,
    val log: String
)
