package com.bravora.accepttofidocore.messaging.cmd

/** Authenticator command status codes (FIDO UAF Authenticator Commands, 3.3). */
enum class CmdStatusCode(val id: Int) {
    /**
     * The ids are given explicitly, so reordering the constants leaves the values 0x00 to 0x07
     * unchanged.
     */
    UAF_CMD_STATUS_OK(0x00),
    UAF_CMD_STATUS_ERR_UNKNOWN(0x01),
    UAF_CMD_STATUS_ACCESS_DENIED(0x02),
    UAF_CMD_STATUS_USER_NOT_ENROLLED(0x03),
    UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT(0x04),
    UAF_CMD_STATUS_USER_CANCELLED(0x05),
    UAF_CMD_STATUS_CMD_NOT_SUPPORTED(0x06),
    UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED(0x07)
}
