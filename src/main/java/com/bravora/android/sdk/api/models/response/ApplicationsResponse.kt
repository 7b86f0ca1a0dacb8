/*
 * Wraps the list of application entries from one response, plus the inherited content field.
 */
package com.bravora.android.sdk.api.models.response

import java.io.Serializable

class ApplicationsResponse(val applications: ArrayList<ApplicationResponse>) :
    BaseJwtResponse(), Serializable
