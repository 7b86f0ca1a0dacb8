/*
 * Stores the profile from each successful result in the shared profile holder; failed results are
 * ignored.
 */
package com.soldenix.basic.dashboard.viewmodel

import com.bravora.android.sdk.api.models.response.UserProfileResponse
import kotlinx.coroutines.flow.FlowCollector
import app.profile.ProfileStateHolder
import app.account.DataResult

internal object UserProfileCollector : FlowCollector<DataResult<UserProfileResponse>> {
    override suspend fun emit(value: DataResult<UserProfileResponse>) {
        if(value.success){
            // A later success overwrites an earlier one.
            ProfileStateHolder.userProfile = value.data
        }
    }

}
