/*
 * Base activity that fills an AuthBeforePairActivity's injected fields through the
 * AuthBeforePairComponent returned by generatedComponent(). The constructor registers a
 * context-available listener, so injection happens when the activity first gets a context.
 */
package com.soldenix.common.ui.pair.security;

import android.content.Context;

public abstract class HiltAuthBeforePairActivity extends com.soldenix.common.ui.BaseActivity {
  /**
   * Set before injecting, so any later inject() call, from the listener or a subclass, is a no-op.
   */
  private boolean injected = false;

  HiltAuthBeforePairActivity() {
    super();
    // Inject dependencies once a context becomes available.
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
      @java.lang.Override()
      public void onContextAvailable(Context context) {
        HiltAuthBeforePairActivity.this.inject();
      }
    });
  }

  @java.lang.Override()
  protected void inject() {
    if (!injected) {
      injected = true;
      ((com.soldenix.common.ui.pair.security.AuthBeforePairComponent) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject(((com.soldenix.common.ui.pair.security.AuthBeforePairActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)));
    }
  }
}
