package app.profile

import com.soldenix.common.AuthNavDirections
import g1.s_2

/**
 * Not instantiable. It only exposes the factory for this destination's navigation actions.
 */
class AddEmailFragmentDirections private constructor() {

    companion object {
        fun actionToAddEmailFragment(showSkip: Boolean): s_2 =
            AuthNavDirections.actionFactory.actionToAddEmailFragment(showSkip)
    }
}
