/*
 * Holds an optional content Uri, which defaults to null when omitted.
 */
package app.totp.convert

import android.net.Uri

data class Attachment(val uri: Uri? = null)
