/*
 * Groups one AboutInfo and one StringsTable, each built with its defaults.
 */
package com.soldenix.common.localization

class LocalizationBundle {
    val about = AboutInfo()
    val strings = StringsTable()
}
