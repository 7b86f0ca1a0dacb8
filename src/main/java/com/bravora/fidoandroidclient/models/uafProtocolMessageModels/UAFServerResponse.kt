/*
 * Pairs an integer statusCode with a Description string, both required.
 */
package com.bravora.fidoandroidclient.models.uafProtocolMessageModels

import androidx.annotation.Keep

@Keep
class UAFServerResponse(val statusCode: Int,
                        val Description: String)
