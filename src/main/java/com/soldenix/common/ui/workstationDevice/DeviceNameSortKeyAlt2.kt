/*
 * The upper-cased name is the sort key, so "alpha" and "Beta" order as ALPHA before BETA; a null
 * name gives null.
 */
package com.soldenix.common.ui.workstationDevice

import com.bravora.android.sdk.api.models.response.WorkstationResponse

internal object DeviceNameSortKeyAlt2 : Function1<WorkstationResponse, Comparable<*>?> {
    override fun invoke(it: WorkstationResponse): Comparable<*>? {
        return it.name?.uppercase()
    }
}
