/*
 * Pairs a list of aaid strings with a list of keyIDs.
 */
package com.bravora.fidoandroidclient.models.uafProtocolMessageModels

import androidx.annotation.Keep

@Keep
class AAID(val aaid: ArrayList<String>,
           val keyIDs: ArrayList<String>)
