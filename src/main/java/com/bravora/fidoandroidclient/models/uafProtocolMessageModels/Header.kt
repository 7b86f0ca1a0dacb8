/*
 * Holds a UPV version, an op name and an appID, where only serverData may be null.
 */
package com.bravora.fidoandroidclient.models.uafProtocolMessageModels

import androidx.annotation.Keep

@Keep
class Header(val upv: UPV,
             val op: String,
             val appID: String,
             val serverData: String?)
