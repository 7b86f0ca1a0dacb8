package com.bravora.accepttofidocore.util

import androidx.annotation.Keep

/**
 * UAF client error codes (FIDO UAF Application API, ErrorCode); NETWORK_ERROR covers a failed
 * exchange with the FIDO server.
 */
@Keep
enum class ErrorCode(val id: Int) {
    /**
     * Each id is set explicitly; UNKNOWN is 0xFF, well apart from the sequential codes.
     */
    NO_ERROR(0x00),
    WAIT_USER_ACTION(0x01),
    INSECURE_TRANSPORT(0x02),
    USER_CANCELLED(0x03),
    UNSUPPORTED_VERSION(0x04),
    NO_SUITABLE_AUTHENTICATOR(0x05),
    PROTOCOL_ERROR(0x06),
    UNTRUSTED_FACET_ID(0x07),
    NETWORK_ERROR(0x08),
    UNKNOWN(0xFF)
}
