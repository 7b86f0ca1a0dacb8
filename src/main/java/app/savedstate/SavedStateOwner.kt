package app.savedstate

import androidx.lifecycle.v_2
import androidx.savedstate.a_2

/**
 * Implementers supply the registry, and SavedStateController reads this owner's lifecycle.
 */
interface SavedStateOwner : v_2 {
    /**
     * The [a_2] owned by this owner.
     *
     * @return [a_2] instance associated with this owner
     */
    val savedStateRegistry: a_2
}
