/*
 * Sets the guide page count once: 1 in demo mode, else 5.
 */
package app.accountlist

import com.soldenix.common.isDemoModeEnabled

object GuideCount {
    private val guideCount = if(isDemoModeEnabled()) 1 else 5

    fun getGuideCount():Int{
        return guideCount
    }
}
