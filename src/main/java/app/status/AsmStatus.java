package app.status;

/** ASM status codes (FIDO UAF ASM API, 3.1). */
public enum AsmStatus {
    UAF_ASM_STATUS_OK(0x00),
    UAF_ASM_STATUS_ERROR(0x01),
    UAF_ASM_STATUS_ACCESS_DENIED(0x02),
    UAF_ASM_STATUS_USER_CANCELLED(0x03);

    private final int code;

    AsmStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
