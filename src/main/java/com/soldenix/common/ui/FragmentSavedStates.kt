package com.soldenix.common.ui

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Keeps the [Fragment.SavedState]s of fragments, keyed by the id of their
 * "root" container view, so [Fragment]s can be restored programmatically.
 *
 * This is intended to be used in conjunction with a FragmentTransaction.
 *
 * It suits a set of "root" fragments, generally having their own
 * view hierarchies (such as in a BottomNavigationBar), whose states are
 * saved all together or individually.
 *
 * @param fragmentManager The target's fragment manager.
 * */
class FragmentSavedStates(
    private val fragmentManager: FragmentManager
) {

    /**
     * Keys are container view ids; a null value records an added fragment whose saved state came
     * back null.
     */
    private val savedStates = mutableMapOf<Int, Fragment.SavedState?>()

    /**
     * Restores the savedState of a Fragment given its
     * target container view. Mostly used when bringing up fragments into the
     * view hierarchy back again programatically.
     *
     * @param fragment The fragment to be restored.
     * @param containerViewId The target fragment's "root" container view.
     * */
    fun restoreFragmentState(
        fragment: Fragment,
        @IdRes containerViewId: Int
    ) {
        // Only fragments not yet added take an initial state; an added fragment keeps its live
        // state and this call does nothing.
        val state = savedStates[containerViewId]
        // This fragment is already in the Fragment
        // structure we don't need its old SavedState
        // anymore.
        if (state != null && !fragment.isAdded) {
            fragment.setInitialSavedState(state)
        }
    }

    /**
     * Restores the savedStates from a previously saved state.
     *
     * This method does not automatically restores the state
     * to the given fragments. This step is manually done.
     *
     * @param savedState The previous saved state.
     * */
    fun restoreSavedStates(savedState: Bundle) {
        savedStates.clear()
        // Needed so getParcelable can rebuild Fragment.SavedState objects from the restored
        // bundle.
        savedState.classLoader = FragmentSavedStates::class.java.classLoader
        // Every key must be the decimal string of a container id as written by saveStates, or
        // toInt throws.
        savedState.keySet().forEach {
            savedStates[it.toInt()] = savedState.getParcelable(it)
        }
    }

    /**
     * Save state from a target [Fragment]
     *
     * @param fragment The fragment whose state is saved.
     * @param containerViewId The view id of the target fragment's "root" container view.
     *
     * */
    fun saveFragmentState(fragment: Fragment, @IdRes containerViewId: Int) {
        // Detached fragments have no live state to save, so their earlier entry is kept.
        if (fragment.isAdded) {
            savedStates[containerViewId] = fragmentManager.saveFragmentInstanceState(fragment)
        }
    }

    /**
     *
     * Based on previously saved savedStates, return them so they
     * can be persisted across different configuration changes.
     *
     * These states are first saved on [saveFragmentState].
     *
     * @return A [Bundle] holding the
     * [Fragment.SavedState]s saved on
     * [saveFragmentState].
     * */
    fun saveStates(): Bundle {
        val bundle = Bundle()
        savedStates.forEach {
            // Container ids become string keys, for example 2131230850 is stored under
            // "2131230850"; restoreSavedStates reverses this.
            bundle.putParcelable(it.key.toString(), it.value)
        }
        return bundle
    }
}
