package com.soldenix.common.ui.workstationDevice

import com.bravora.android.sdk.api.models.response.WorkstationResponse

/**
 * Sort key: the user name in upper case, or null when there is none.
 */
internal object DeviceUsernameSortKey : Function1<WorkstationResponse, Comparable<*>?> {
    /**
     * Upper case makes the sort ignore letter case; a missing user name gives a null key.
     */
    override fun invoke(it: WorkstationResponse): Comparable<*>? {
        return it.username?.uppercase()
    }
}
