/*
 * Provides a read-only property delegate that builds a view binding from a Fragment's current view
 * and caches it. getValue reuses the cached binding only while its root is still the Fragment's
 * view. Otherwise it rebuilds the binding through the factory, and it throws when there is no
 * view. An inner lifecycle observer, registered in init, watches the Fragment's
 * view-lifecycle-owner LiveData from onCreate to onDestroy. It clears the cache whenever that
 * owner becomes null, so no reference to a destroyed view is kept.
 */
package com.soldenix.common.ui.viewbinding

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import app.logging.Logger
import app.util.LazyFactory

/**
 * Reduces the boilerplate required for view bindings in a Fragment.
 */
@Suppress("unused")
class FragmentViewBindingDelegate<T : ViewBinding>(
    val fragment: Fragment,
    private val viewBindingFactory: (View) -> T
) :
    ReadOnlyProperty<Fragment, T> {

    /**
     * Prefix for every log line in this delegate, built from the Fragment's class name.
     */
    private val logTag by LazyFactory.create { "${fragment::class.simpleName} view binding" }

    /**
     * Binding from the last successful rebuild in getValue; set back to null when the view
     * lifecycle owner goes null.
     */
    private var cachedBinding: T? = null

    init {
        Logger.info("$logTag: adding Fragment lifecycle observer")
        fragment.lifecycle.addObserver(FragmentLifecycleObserver())
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        val currCachedBinding = cachedBinding
        // The root comparison also catches a recreated view, for example a second onCreateView, so
        // a binding over an older view hierarchy is never returned.
        return when (currCachedBinding != null && currCachedBinding.root == thisRef.view) {
            true -> currCachedBinding
            else -> thisRef.view?.let { view ->
                Logger.debug("$logTag: binding views")
                // The new binding replaces any previous one, so later reads against the same view
                // hit the cache.
                viewBindingFactory(view).also { cachedBinding = it }
            } ?: run {
                // Reached when the property is read before onCreateView or after the view is
                // destroyed.
                throw IllegalStateException("Should not attempt to get bindings when the Fragment's view is null.")
            }
        }

    }

    /**
     * Bridges the Fragment's own lifecycle to its view lifecycle, which can be created and
     * destroyed several times while the Fragment lives.
     */
    private inner class FragmentLifecycleObserver : DefaultLifecycleObserver {

        /**
         * Kept in a field so that onDestroy can remove the same instance that onCreate registered.
         */
        private val observer: Observer<LifecycleOwner?> = Observer { viewLifecycleOwner ->
            clearBindingOnNull(viewLifecycleOwner)
        }

        private fun clearBindingOnNull(viewLifecycleOwner: LifecycleOwner?) {
            if (viewLifecycleOwner == null) {
                Logger.debug("$logTag: null out binding")
                cachedBinding = null
            }
        }

        override fun onCreate(owner: LifecycleOwner) {
            // observeForever has no owner of its own, so the observer stays active until the
            // removal in onDestroy.
            fragment.viewLifecycleOwnerLiveData.observeForever(observer)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            fragment.viewLifecycleOwnerLiveData.removeObserver(observer)
        }
    }
}
