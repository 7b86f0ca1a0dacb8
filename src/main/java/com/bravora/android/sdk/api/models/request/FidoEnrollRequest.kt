/*
 * Request model carrying one read-only boolean enrollment flag, with no Gson annotations.
 */
package com.bravora.android.sdk.api.models.request

class FidoEnrollRequest(val enrolled: Boolean)
