package app.savedstate

import android.os.Bundle
import androidx.lifecycle.m_2
import androidx.savedstate.Recreator
import androidx.savedstate.a_2

class SavedStateController private constructor(
    private val owner: SavedStateOwner
) {
    val savedStateRegistry: a_2 = a_2()
    private var restored = false

    /**
     * Allowed only while the lifecycle is INITIALIZED; afterwards performRestore skips attaching.
     */
    fun performAttach() {
        val lifecycle = owner.lifecycle
        check(lifecycle.b() === m_2.b_2.INITIALIZED) {
            "Restarter must be created only during owner's initialization stage"
        }
        lifecycle.a(Recreator(owner))
        savedStateRegistry.e(lifecycle)
        restored = true
    }

    /**
     * Attaches first if needed, then must run before the owner reaches STARTED; savedState may be
     * null.
     */
    fun performRestore(savedState: Bundle?) {
        if (!restored) {
            performAttach()
        }
        val lifecycle = owner.lifecycle

        check(!lifecycle.b().isAtLeast(m_2.b_2.STARTED)) {
            "performRestore cannot be called when owner is " +
                lifecycle
                    .b()
        }

        savedStateRegistry.f(savedState)
    }

    fun performSave(outBundle: Bundle) {
        savedStateRegistry.g(outBundle)
    }

    companion object {
        @JvmStatic
        fun create(owner: SavedStateOwner): SavedStateController {
            return SavedStateController(owner)
        }
    }
}
