/*
 * Six app build variants, named as constants in mixed case.
 */
package com.soldenix.common

enum class AppVariant {
    arculixMfa,
    arculixDemo,
    arculixJpmc,
    arculixJpmcDemo,
    authenticate,
    authenticateDemo;
}
