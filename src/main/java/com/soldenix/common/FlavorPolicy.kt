/*
 * Holds two flavor names and a property that tests a fixed name against them.
 */
package com.soldenix.common

object FlavorPolicy {
    private val jpmcFlavors = listOf(
        "arculixJpmc",
        "arculixJpmcDemo"
    )

    val isNotAuthenticateFlavor get() = "authenticate" !in jpmcFlavors
}
