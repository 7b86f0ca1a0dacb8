package com.soldenix.common.localization

import java.util.Locale

/**
 * A language the user can pick; its locale's country (lowercase) is the stored language id and
 * names the downloaded strings file.
 */
data class Language(val name: String, val locale: Locale)
