/*
 * Holds screens and errors as lists of string-to-string maps, both initialized to empty lists.
 */
package com.soldenix.common.localization

class StringsTable {
    val screens: List<Map<String, String>> = emptyList()
    val errors: List<Map<String, String>> = emptyList()
}
