/*
 * Base activity that fills a NotificationActivity's injected fields through the
 * NotificationActivityComponent returned by this activity's generatedComponent(). The constructor
 * registers a context-available listener, so injection runs as soon as the activity first receives
 * a context.
 */
package com.soldenix.common.ui.notification;

import android.content.Context;

public abstract class HiltNotificationActivity extends com.soldenix.common.ui.BaseActivity {
  /**
   * Set before injecting, so later calls to inject(), from the listener or a subclass, do nothing.
   */
  private boolean injected = false;

  HiltNotificationActivity() {
    super();
    // Inject dependencies once a context becomes available.
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new androidx.activity.contextaware.OnContextAvailableListener() {
      @java.lang.Override()
      public void onContextAvailable(Context context) {
        HiltNotificationActivity.this.inject();
      }
    });
  }

  @java.lang.Override()
  protected void inject() {
    if (!injected) {
      injected = true;
      ((com.soldenix.common.ui.notification.NotificationActivityComponent) ((dagger.hilt.internal.GeneratedComponentManagerHolder) dagger.hilt.internal.UnsafeCasts.unsafeCast(this)).generatedComponent()).inject((com.soldenix.common.ui.notification.NotificationActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }
}
