/*
 * A closed set of error categories: fixed kinds are singleton objects, and DeviceUnpaired also
 * carries the affected account and a response code. Because the class is sealed, a `when` over it
 * can cover every case without an else branch.
 */
package com.bravora.android.sdk.api.errors

import com.bravora.android.sdk.api.account.ItsMeAccount

sealed class ErrorType {
    object Default : ErrorType()
    object Server : ErrorType()
    object Validation : ErrorType()
    object Permission : ErrorType()
    object Timeout : ErrorType()
    object Network : ErrorType()
    object Cancelled : ErrorType()
    object Expired : ErrorType()
    object Revoked : ErrorType()
    object Locked : ErrorType()
    object Disabled : ErrorType()
    object Unknown : ErrorType()
    object NoInternet : ErrorType()
    object ServerUnavailable : ErrorType()
    object HttpException : ErrorType()
    object UsingSdk : ErrorType()
    object Generic : ErrorType()
    object DateTime : ErrorType()
    object Http401 : ErrorType()
    object Http404 : ErrorType()
    object Http418 : ErrorType()
    object Http500 : ErrorType()
    object HttpUnknown : ErrorType()
    /**
     * This is the only case that holds data. As a data class, two values with an equal account and
     * response code compare equal.
     */
    data class DeviceUnpaired(val itsMeAccount: ItsMeAccount, val responseCode: String) : ErrorType()
}
