/*
 * Holds version, language and system text, each an optional constructor argument.
 */
package com.soldenix.common.localization

class AboutInfo(
    val version: String = "",
    val language: String = "",
    val system: String = ""
)
