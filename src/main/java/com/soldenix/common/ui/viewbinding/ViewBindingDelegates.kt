package com.soldenix.common.ui.viewbinding

import android.view.View
import androidx.fragment.app.Fragment
import binding.RootBinding

/**
 * Meant for use as `val binding by viewBinding(factory)`; the factory gets the Fragment's current
 * root view.
 */
@Suppress("unused")
fun <T : RootBinding> Fragment.viewBinding(viewBindingFactory: (View) -> T) =
    FragmentViewBindingDelegate(this as Fragment, viewBindingFactory)
