/*
 * Scanner base fragment that wraps its host context in a Hilt fragment context and fills a
 * SmartQRCodeFragment's fields once through SmartQRCodeComponent. Each onAttach overload calls
 * super, builds the cached wrapper, then injects. getContext returns that wrapper, and
 * onGetLayoutInflater clones the inflater around a wrapper of its own context, so views inflated
 * here stay tied to this fragment.
 */
package com.soldenix.common.ui.qrcode;

import android.content.ContextWrapper;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

public abstract class HiltSmartQRCodeFragment extends com.soldenix.common.ui.qrcode.QrCodeScannerFragment {
  private ContextWrapper hiltContext;

  /**
   * Read in getContext; when true, the cached wrapper is still returned after the host context
   * becomes null.
   */
  private boolean hasHostContext;

  private boolean injected = false;

  HiltSmartQRCodeFragment(int layout) {
    super(layout);
  }

  /**
   * Builds the wrapper only while none is cached, so it stays bound to the first host context.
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
      ((SmartQRCodeComponent) ((GeneratedComponentManagerHolder) UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((SmartQRCodeFragment) UnsafeCasts.unsafeCast(this));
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
    // Throws when the fragment is attached to an activity other than the one the cached wrapper
    // was built for, since that wrapper is never replaced.
    dagger.hilt.internal.Preconditions.checkState(hiltContext == null || FragmentComponentManager.findActivity(hiltContext) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
    initializeComponentContext();
    inject();
  }
}
