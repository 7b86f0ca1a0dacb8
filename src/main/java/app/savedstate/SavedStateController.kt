/*
 * Connects a SavedStateOwner's lifecycle to its own SavedStateRegistry: performAttach adds a
 * Recreator observer and attaches the registry, performRestore loads a saved Bundle, and
 * performSave writes state out. Attaching requires the owner to still be INITIALIZED, and
 * restoring must happen before it reaches STARTED.
 */
package app.savedstate

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistry

class SavedStateController private constructor(
    private val owner: SavedStateOwner
) {
    val savedStateRegistry: SavedStateRegistry = SavedStateRegistry()
    /**
     * Set by performAttach, so performRestore attaches first only when performAttach has not yet
     * run.
     */
    private var restored = false

    fun performAttach() {
        val lifecycle = owner.lifecycle
        check(lifecycle.currentState === Lifecycle.State.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }
        lifecycle.addObserver(Recreator(owner))
        savedStateRegistry.performAttach(lifecycle)
        restored = true
    }

    fun performRestore(savedState: Bundle?) {
        if (!restored) {
            performAttach()
        }
        val lifecycle = owner.lifecycle

        check(!lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "performRestore cannot be called when owner is " +
                lifecycle
                    .currentState
        }

        savedStateRegistry.performRestore(savedState)
    }

    fun performSave(outBundle: Bundle) {
        savedStateRegistry.performSave(outBundle)
    }

    companion object {
        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateController {
            return SavedStateController(owner)
        }
    }
}
