/*
 * Pairs an integer errorCode with an array of DeregProtocolMessage objects.
 */
package com.bravora.fidoandroidclient.models.uafProtocolMessageModels

import androidx.annotation.Keep

@Keep
class DeregisterResponse(val errorCode: Int,
                         val uafProtocolMessage: Array<DeregProtocolMessage>)
