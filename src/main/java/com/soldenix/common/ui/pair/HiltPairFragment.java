/*
 * Base fragment that wraps its host context in a Hilt fragment context and fills a
 * PairInviteFragment's fields once through PairActivityComponent. Either onAttach overload calls
 * super first, then builds the wrapper, then injects. getContext and onGetLayoutInflater hand out
 * wrapped contexts, so code and views inside the fragment see the fragment's component. The
 * wrapper is built on first need and kept for the fragment's whole life.
 */
package com.soldenix.common.ui.pair;

import android.content.ContextWrapper;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltPairFragment extends com.soldenix.common.ui.BaseFragment {
  private ContextWrapper hiltContext;

  /**
   * Read in getContext; when true, the wrapper is still returned after the host context has become
   * null.
   */
  private boolean hasHostContext;

  private boolean injected = false;

  HiltPairFragment(int layout) {
    super(layout);
  }

  private void initializeComponentContext() {
    if (hiltContext == null) {
      hiltContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      hasHostContext = dagger.hilt.android.flags.FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @java.lang.Override()
  public android.content.Context getContext() {
    // Before attach the flag is false and there is no host, so callers get null rather than a
    // wrapper around nothing.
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
      ((com.soldenix.common.ui.pair.PairActivityComponent) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((com.soldenix.common.ui.pair.PairInviteFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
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
    // The cached wrapper is never rebuilt, so attaching to a second activity would hand out a
    // context bound to the first; that case throws instead.
    dagger.hilt.internal.Preconditions.checkState(hiltContext == null || FragmentComponentManager.findActivity(hiltContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
