/*
 * Holds the shared "N/A" placeholder string constant for this module.
 */
package us.bravora.domain

internal object SolratoKeywords {

    const val notAvailable = "N/A"
}
