/*
 * Holds a version split into separate integer major and minor parts.
 */
package com.bravora.fidoandroidclient.models.uafProtocolMessageModels

import androidx.annotation.Keep

@Keep
class UPV(val major: Int,
                      val minor: Int)
