/*
 * Gives entry points for view binding. The Fragment extensions return the caching delegate. The
 * Activity extension returns an unsynchronized lazy that inflates with the Activity's layout
 * inflater. ViewBindingDelegates forwards to the Fragment extension for callers that cannot use
 * receiver syntax.
 */
package com.soldenix.common.ui.viewbinding

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

/**
 * Each call creates a delegate, and the delegate's init registers a lifecycle observer on the
 * Fragment at once.
 */
@Suppress("unused")
fun <T : ViewBinding> Fragment.viewBinding(viewBindingFactory: (View) -> T) =
    FragmentViewBindingDelegate(this as Fragment, viewBindingFactory)

/**
 * Same delegate under another name; behaviour is identical.
 */
fun <T : ViewBinding> Fragment.fragmentViewBinding(viewBindingFactory: (View) -> T) = viewBinding(viewBindingFactory)

/** Activity form: the binding is inflated on first read, e.g. when onCreate reads `binding.root`. */
fun <T : ViewBinding> Activity.viewBinding(inflate: (LayoutInflater) -> T): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { inflate(layoutInflater) }

/**
 * Wraps the Fragment extension for use without an extension receiver.
 */
object ViewBindingDelegates {
    fun <T : ViewBinding> viewBinding(fragment: Fragment, viewBindingFactory: (View) -> T) =
        fragment.viewBinding(viewBindingFactory)
}
