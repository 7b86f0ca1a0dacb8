/*
 * Captures the full generic list type so Gson can deserialize discover responses into
 * authenticators.
 */
package com.bravora.fidoandroidclient.views

import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator
import com.google.gson.reflect.TypeToken

internal class AuthenticatorListTypeToken : TypeToken<ArrayList<AccepttoFIDOAuthenticator>>() {

}
