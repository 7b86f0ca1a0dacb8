/*
 * Decides whether a calling facet may act for a UAF request's appID and reports the outcome
 * through UAFCallback. validateFacet is the entry point: an empty appID leads to a signature check
 * only, while a set appID goes to verifyFacet. verifyFacet checks the signature directly when
 * facetID equals appID; otherwise it fetches the trusted facets list, and TrustedFacetsCallback
 * checks both list membership and the signature. FacetResultCallback turns the Boolean outcome
 * back into the original message or an error, so results can arrive later, after the network
 * fetch.
 */
package uaf

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import app.fido.FidoNetworkClient
import com.bravora.accepttofidocore.messaging.TrustedFacetsList
import com.bravora.accepttofidocore.messaging.Version
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.BaseProtocolMessage
import java.security.MessageDigest

object FacetValidator {
    /**
     * The callback receives either the fetched list or the network error, which is passed on
     * unchanged.
     */
    private fun fetchTrustedFacets(context: Context, appID: String, callback: UAFCallback<TrustedFacetsList>) {
        FidoNetworkClient.fetchTrustedFacets(context, appID, callback)
    }

    /**
     * Holds the request version and facetID across the asynchronous fetch so the list can be
     * checked once it arrives.
     */
    class TrustedFacetsCallback(private val version: Version, private val facetID: String, private val context: Context, private val callback: UAFCallback<Boolean>) : UAFCallback<TrustedFacetsList> {
        override fun onError(errorResponse: ErrorResponse) {
            callback.onError(errorResponse)
        }

        override fun onResponse(response: TrustedFacetsList) {
            //Strict facet checking
            if (!matchesTrustedFacetList(response, version, facetID) || !hasMatchingSignature(facetID, context)) {
                val untrustedError = ErrorResponse(ErrorCode.UNTRUSTED_FACET_ID,
                        "Facet not found or fail checking app signature")
                callback.onError(untrustedError)
                return
            }

            callback.onResponse(true)
        }
    }

    private fun verifyFacet(facetID: String, context: Context, appID: String, version: Version, callback: UAFCallback<Boolean>) {
        // When facetID equals appID, no list is fetched and only the signature check applies.
        if (facetID == appID) {
            if (!hasMatchingSignature(facetID, context)) {
                callback.onError(ErrorResponse(ErrorCode.UNTRUSTED_FACET_ID,
                        "Facet not found or fail checking app signature"))
                return
            }
            callback.onResponse(true)
        }
        else {
            val trustedFacetsCallback = TrustedFacetsCallback(version, facetID, context, callback)
            fetchTrustedFacets(context, appID, trustedFacetsCallback)
        }
    }

    private fun matchesTrustedFacetList(trustedFacetsList: TrustedFacetsList, version: Version, facetID: String): Boolean {
        for (trustedFacets in trustedFacetsList.trustedFacets) {
            // Skips entries whose version is below the requested one in either component, so an
            // entry at 1.0 is skipped for a 1.1 request while an entry at 1.1 is kept.
            if (trustedFacets.version.minor < version.minor || trustedFacets.version.major < version.major) {
                continue
            }
            // Matching is exact and case-sensitive.
            if (trustedFacets.ids.any { it == facetID }) {
                return true
            }
        }
        return false
    }

    @SuppressLint("PackageManagerGetSignatures")
    private fun hasMatchingSignature(facetID: String, context: Context): Boolean {
        // Reads the signatures of the running app's own package, not those of a package named by
        // facetID.
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        packageInfo.signatures
                .map {
                    // Each signature is hashed with SHA-1 and Base64-encoded; Base64.DEFAULT adds
                    // line breaks, so the check below uses containment rather than equality.
                    val md = MessageDigest.getInstance("SHA1")
                    md.update(it.toByteArray())
                    Base64.encodeToString(md.digest(), Base64.DEFAULT)
                }
                .forEach {
                    // Uses the third colon-separated part of facetID, which therefore needs at
                    // least three parts; for "a:b:XyZ", "xyz" is searched for in each lowercased
                    // hash.
                    if (it.lowercase().contains(facetID.split(":")[2].lowercase())) {
                        return true
                    }
                }
        return false
    }

    fun validateFacet(context: Context, facetID: String, uafRequest: BaseProtocolMessage, callback: UAFCallback<BaseProtocolMessage>) {
        // With no appID, nothing is fetched and the request is changed in place: its appID becomes
        // facetID once the signature matches.
        if (uafRequest.header.appID.isEmpty()) {
            if (hasMatchingSignature(facetID, context)) {
                uafRequest.header.appID = facetID
                callback.onResponse(uafRequest)
            } else {
                callback.onError(ErrorResponse(ErrorCode.UNTRUSTED_FACET_ID,
                        "Facet not found or fail checking app signature"))
            }
            return
        }

        //Perform strict validation.
        val facetRequestCallback = FacetResultCallback(callback, uafRequest)
        // The request's upv supplies the version used to filter the trusted facets.
        verifyFacet(facetID, context, uafRequest.header.appID, uafRequest.header.upv, facetRequestCallback)
    }


    class FacetResultCallback(private val callback: UAFCallback<BaseProtocolMessage>, private val message: BaseProtocolMessage) : UAFCallback<Boolean> {
        override fun onResponse(response: Boolean) {
            handleResult(response)
        }

        fun handleResult(success: Boolean) {
            if (success) {
                callback.onResponse(message)
            } else {
                // The verifyFacet paths shown only deliver true, and report their failures through
                // onError, so this branch applies only when a caller passes false.
                val error = ErrorResponse(ErrorCode.UNKNOWN, "Unknown error")
                callback.onError(error)
            }
        }

        override fun onError(errorResponse: ErrorResponse) {
            callback.onError(errorResponse)
        }
    }
}
