/*
 * Holds a relying party's id and name, both empty by default.
 */
package com.bravora.fidoandroidclient.models.fido2

import androidx.annotation.Keep

@Keep
data class Rp(var id:String = "",
              var name:String = ""){
}
