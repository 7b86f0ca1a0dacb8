/*
 * Maps the running app's package name to one of three projects, with ARCULIX for any package not
 * listed.
 */
package com.bravora.android.sdk.api.models.firebase

import android.content.Context

object Firebase {
    enum class Projects{
        ARCULIX,AUTHENTICATE,JPMC
    }
    fun projectFromPackageName(context: Context): Projects{
        // Demo and release package names map to the same project.
        return when(context.applicationContext.packageName) {
            "secureauth.android.token" ->  Projects.AUTHENTICATE
            "com.bravora.jpmc" -> Projects.JPMC
            "secureauth.android.token.demo" -> Projects.AUTHENTICATE
            "com.bravora.jpmc.demo" -> Projects.JPMC
            else -> Projects.ARCULIX
        }
    }
}
