/*
 * Scanner base fragment that wraps its host context in a Hilt fragment context and fills a
 * PairFragment's fields once through PairFragmentComponent. On attach it calls super, builds and
 * caches the wrapper, and injects. getContext and onGetLayoutInflater return wrapped contexts, so
 * both direct lookups and inflated views go through this fragment's component.
 */
package com.soldenix.common.ui.pair;

import android.content.ContextWrapper;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltQRCodePairFragment extends com.soldenix.common.ui.qrcode.QrCodeScannerFragment {
  private ContextWrapper hiltContext;

  private boolean hasHostContext;

  private boolean injected = false;

  HiltQRCodePairFragment(int layout) {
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
      ((com.soldenix.common.ui.pair.PairFragmentComponent) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((com.soldenix.common.ui.pair.PairFragment) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @java.lang.Override()
  public void onAttach(android.content.Context context) {
    // Super runs first so the host context exists before the wrapper is built from it.
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @java.lang.Override()
  public android.view.LayoutInflater onGetLayoutInflater(android.os.Bundle savedInstanceState) {
    // Clones the inflater around a wrapper of the inflater's own context, so views inflated by
    // this fragment receive a context tied to it.
    android.view.LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    return inflater.cloneInContext(FragmentComponentManager.createContextWrapper(inflater, this));
  }

  @java.lang.Override()
  public void onAttach(android.app.Activity activity) {
    super.onAttach(activity);
    android.content.ContextWrapper hiltContext = this.hiltContext;
    // The wrapper is cached and never rebuilt, so reattaching to a different activity throws
    // rather than leaving a context that points at the old one.
    dagger.hilt.internal.Preconditions.checkState(hiltContext == null || FragmentComponentManager.findActivity(hiltContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
