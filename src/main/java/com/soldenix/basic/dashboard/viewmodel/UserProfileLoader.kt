/*
 * Fetches the user profile as a Flow and collects it into UserProfileCollector.
 */
package com.soldenix.basic.dashboard.viewmodel

import kotlinx.coroutines.rx2.asFlow
import app.account.SdkFacade

internal suspend fun userProfileLoader() {
    SdkFacade.getUserProfile().toObservable().asFlow().collect(UserProfileCollector)
}
