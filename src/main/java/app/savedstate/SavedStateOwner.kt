package app.savedstate

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

/**
 * Implementers supply the registry, and SavedStateController reads this owner's lifecycle.
 */
interface SavedStateOwner : LifecycleOwner {
    /**
     * The [SavedStateRegistry] owned by this owner.
     *
     * @return [SavedStateRegistry] instance associated with this owner
     */
    val savedStateRegistry: SavedStateRegistry
}
