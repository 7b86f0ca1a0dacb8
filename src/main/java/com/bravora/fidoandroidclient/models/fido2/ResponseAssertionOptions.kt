/*
 * Holds one result string, empty by default so the class builds without arguments.
 */
package com.bravora.fidoandroidclient.models.fido2

import androidx.annotation.Keep

@Keep
data class ResponseAssertionOptions(
    var result: String = ""
) {
}
