/*
 * Reports an outcome either as a T through onResponse or as an ErrorResponse through onError.
 */
package com.bravora.accepttofidocore.util

import androidx.annotation.Keep

@Keep
interface UAFCallback<in T> {
    fun onResponse(response: T)
    fun onError(errorResponse: ErrorResponse)
}
