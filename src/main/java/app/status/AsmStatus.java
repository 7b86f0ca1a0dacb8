package app.status;

public enum AsmStatus {
    UAF_ASM_STATUS_OK(0),
    UAF_ASM_STATUS_ERROR(1),
    UAF_ASM_STATUS_ACCESS_DENIED(2),
    UAF_ASM_STATUS_USER_CANCELLED(3),
    UAF_ASM_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT(4),
    UAF_ASM_STATUS_KEY_DISAPPEARED_PERMANENTLY(9),
    UAF_ASM_STATUS_AUTHENTICATOR_DISCONNECTED(11),
    UAF_ASM_STATUS_USER_NOT_RESPONSIVE(14),
    UAF_ASM_STATUS_INSUFFICIENT_AUTHENTICATOR_RESOURCES(15),
    UAF_ASM_STATUS_USER_LOCKOUT(16),
    UAF_ASM_STATUS_USER_NOT_ENROLLED(17);

    private final int code;

    AsmStatus(int code) {
        this.code = code;
    }

    /**
     * Codes skip values (5 to 8, 10, 12, 13), so map by this number and never by ordinal(), which
     * runs 0 to 10 and matches the code only for the first five entries.
     */
    public final int getCode() {
        return code;
    }
}
