/*
 * Operating system sort key: null stays null, otherwise "windows" becomes "WINDOWS" and sorts
 * beside "Windows".
 */
package com.soldenix.common.ui.workstationDevice

import com.bravora.android.sdk.api.models.response.WorkstationResponse

internal object DeviceOsSortKeyAlt2 : Function1<WorkstationResponse, Comparable<*>?> {
    override fun invoke(it: WorkstationResponse): Comparable<*>? {
        return it.operatingSystem?.uppercase()
    }
}
