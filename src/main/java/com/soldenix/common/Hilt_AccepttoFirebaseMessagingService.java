/*
 * Base for the messaging service that builds its service component lazily and fills the service's
 * fields on onCreate. The component manager is created once with double-checked locking on a
 * private lock. The injected flag keeps the field injection to a single run.
 */
package com.soldenix.common;

import com.google.firebase.messaging.FirebaseMessagingService;

public abstract class Hilt_AccepttoFirebaseMessagingService extends FirebaseMessagingService implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  private volatile dagger.hilt.android.internal.managers.ServiceComponentManager componentManager;

  private final Object componentLock = new Object();

  private boolean injected = false;

  Hilt_AccepttoFirebaseMessagingService() {
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  /**
   * The volatile field plus the second null check inside the lock mean that concurrent first calls
   * create only one manager.
   */
  public final dagger.hilt.android.internal.managers.ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Protected so a subclass can supply a different manager; the default wraps this service.
   */
  protected dagger.hilt.android.internal.managers.ServiceComponentManager createComponentManager() {
    return new dagger.hilt.android.internal.managers.ServiceComponentManager(this);
  }

  /**
   * Runs before super.onCreate, so the wear field is set before the Firebase service starts.
   */
  protected void inject() {
    if (!injected) {
      injected = true;
      ((ServiceInjector) generatedComponent()).injectService((AccepttoFirebaseMessagingService) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }
}
