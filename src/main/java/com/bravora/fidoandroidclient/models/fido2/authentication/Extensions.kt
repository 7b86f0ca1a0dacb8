/*
 * Holds extension settings: all three flags default to true, and txAuthGenericArg is built with
 * its no-argument constructor.
 */
package com.bravora.fidoandroidclient.models.fido2.authentication

import androidx.annotation.Keep

@Keep
data class Extensions(
    var txAuthSimple: String = "FIDO",
    var txAuthGenericArg: TxAuthGenericArg = TxAuthGenericArg(),
    var uvi: Boolean = true,
    var loc: Boolean = true,
    var uvm: Boolean = true,
)
