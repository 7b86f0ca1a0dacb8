package app.account.pairing

/**
 * In-memory TOTP lock flag.
 */
interface LockTotpState {
    companion object Impl {
        /** True while TOTP attempts are locked. */
        private var lockTotpFlag: Boolean = false

        /** Sets the TOTP lock flag. */
        fun setLockTotp(lockTotp: Boolean) {
            lockTotpFlag = lockTotp
        }

        /** Returns true while TOTP attempts are locked. */
        fun isLockTotp(): Boolean = lockTotpFlag
    }
}
