/*
 * Pairs each of seven constants with a lower-camel-case string, read back through the flavor
 * property.
 */
package com.soldenix.common.localization

enum class AppFlavor(val flavor: String) {
    ARCULIX_DEMO("arculixDemo"),
    ARCULIX_MFA("arculixMfa"),
    ARCULIX_JPMC("arculixJpmc"),
    ARCULIX_JPMC_DEMO("arculixJpmcDemo"),
    AUTHENTICATE("authenticate"),
    AUTHENTICATE_DEMO("authenticateDemo"),
    UNKNOWN("unknown")
}
