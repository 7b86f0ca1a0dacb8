/*
 * Pairs one aaid string with one keyID string, both required and non-null.
 */
package com.bravora.fidoandroidclient.models.uafProtocolMessageModels

import androidx.annotation.Keep

@Keep
class AuthenticatorToDereg(val aaid: String,
                          val keyID: String)
