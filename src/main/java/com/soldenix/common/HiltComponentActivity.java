/*
 * Application base that builds the app component lazily through its component manager and fills
 * the application's fields on onCreate. The supplier passes this application in as the context
 * module, and the injected flag makes the injection run once.
 */
package com.soldenix.common;

import base.BaseApplication;

public abstract class HiltComponentActivity extends BaseApplication implements dagger.hilt.internal.GeneratedComponentManagerHolder {

  public final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager() {
    return componentManager;
  }

  private boolean injected = false;

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * The supplier runs when generatedComponent is first needed, building the app component with
   * this application as its context.
   */
  private final dagger.hilt.android.internal.managers.ApplicationComponentManager componentManager = new dagger.hilt.android.internal.managers.ApplicationComponentManager(new dagger.hilt.android.internal.managers.ComponentSupplier() {
      @Override
      public Object get() {
        return AppComponentFactory.builder()
            .appModule(new dagger.hilt.android.internal.modules.ApplicationContextModule(HiltComponentActivity.this)).build3();
      }
    });

  protected void inject() {
    if (!injected) {
      // Sets the flag before injecting, so a repeated call to inject does nothing.
      injected = true;
      ((ApplicationInjector) generatedComponent()).injectApplication((ItsMeApplication) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public void onCreate() {
    // Injects before super.onCreate, so the fields are set when BaseApplication's onCreate runs.
    inject();
    super.onCreate();
  }
}
