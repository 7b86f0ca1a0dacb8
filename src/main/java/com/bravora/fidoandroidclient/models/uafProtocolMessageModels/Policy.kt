/*
 * Here accepted is a list of AAID lists, while disallowed is one AAID list that may be null.
 */
package com.bravora.fidoandroidclient.models.uafProtocolMessageModels

import androidx.annotation.Keep

@Keep
class Policy(val accepted: ArrayList<ArrayList<AAID>>,
                         val disallowed: ArrayList<AAID>?)
