/*
 * Base fragment that gives a PairWebViewFragment a Hilt fragment context and fills its fields once
 * through PairWebViewComponent. Attaching runs super, then builds and caches the wrapper, then
 * injects, in that order, because the wrapper is made from the host context that super sets up.
 * getContext returns the cached wrapper, and onGetLayoutInflater clones the inflater around a
 * wrapper of its own context, so inflated views stay tied to this fragment.
 */
package com.soldenix.common.ui.pair;

import android.content.ContextWrapper;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltPairWebViewFragment extends com.soldenix.common.ui.BaseFragment {
  private ContextWrapper hiltContext;

  private boolean hasHostContext;

  private boolean injected = false;

  HiltPairWebViewFragment(int layout) {
    super(layout);
  }

  /**
   * Constructor without a layout id, for subclasses that do not pass one to BaseFragment.
   */
  HiltPairWebViewFragment() {
    super();
  }

  /**
   * Builds the wrapper at most once; later calls keep the first one, which stays bound to the
   * first host context.
   */
  private void initializeComponentContext() {
    if (hiltContext == null) {
      hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasHostContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @java.lang.Override()
  public android.content.Context getContext() {
    if (super.getContext() == null && !hasHostContext) {
      return null;
    }
    initializeComponentContext();
    return hiltContext;
  }

  @java.lang.Override()
  protected void inject() {
    if (!injected) {
      injected = true;
      ((com.soldenix.common.ui.pair.PairWebViewComponent) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((com.soldenix.common.ui.pair.PairWebViewFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @java.lang.Override()
  public void onAttach(android.content.Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @java.lang.Override()
  public android.view.LayoutInflater onGetLayoutInflater(android.os.Bundle savedInstanceState) {
    android.view.LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @java.lang.Override()
  public void onAttach(android.app.Activity activity) {
    super.onAttach(activity);
    android.content.ContextWrapper hiltContext = this.hiltContext;
    // Throws if the fragment is attached again to an activity other than the one the cached
    // wrapper was built for.
    dagger.hilt.internal.Preconditions.checkState(hiltContext == null || FragmentComponentManager.findActivity(hiltContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
