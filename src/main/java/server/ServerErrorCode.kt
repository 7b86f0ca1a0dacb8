package server

/** Error codes the server sends as a response's message. */
enum class ServerErrorCode {
    /**
     * The constant's name must equal the server's message text for the two to match.
     */
    SERVER_URL_NOT_ALLOWED
}
