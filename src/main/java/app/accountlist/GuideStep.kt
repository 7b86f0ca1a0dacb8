/*
 * Lists the five guide steps with their images. Each value equals the entry's ordinal, and
 * fromValue maps any unknown number to GUIDE_0.
 */
package app.accountlist

import androidx.annotation.DrawableRes
import secureauth.android.token.R

enum class GuideStep(val value: Int, @DrawableRes val image: Int) {
    GUIDE_0(0, R.drawable.img_guide_0),
    GUIDE_1(1, R.drawable.img_guide_1),
    GUIDE_2(2, R.drawable.img_guide_2),
    GUIDE_3(3, R.drawable.img_guide_3),
    GUIDE_4(4, R.drawable.img_guide_4);

    companion object {
        fun fromValue(value: Int): GuideStep = values().firstOrNull { it.value == value } ?: GUIDE_0
    }
}
