/*
 * Holds a user's displayName, id and name, each empty by default.
 */
package com.bravora.fidoandroidclient.models.fido2

import androidx.annotation.Keep

@Keep
data class User(var displayName:String = "",
                var id:String = "",
                var name:String = ""){
}
