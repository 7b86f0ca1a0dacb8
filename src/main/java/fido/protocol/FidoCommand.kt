/*
 * Maps integer command codes to FIDO operations and back.
 */
package fido.protocol

enum class FidoCommand(val code: Int) {
    REGISTER(0), AUTHENTICATE(1), DEREGISTER(2), DISCOVER(3), IS_ENROLLED(4), IS_AVAILABLE_ON_DEVICE(5);

    companion object {
        /**
         * Linear search; unknown codes return null rather than throwing.
         */
        fun fromCode(code: Int): FidoCommand? {
            for (command in values()) {
                if (command.code == code) return command
            }
            return null
        }
    }
}
