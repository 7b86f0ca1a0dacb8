/*
 * Base activity that wires Hilt injection: each constructor registers a listener so the activity
 * injects itself once a context becomes available. Injection goes through the component held by a
 * lazily created ActivityComponentManager, and that component also backs generatedComponent and
 * the ViewModel factory.
 */
package com.soldenix.common.ui;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.contextaware.OnContextAvailableListener;

import dagger.hilt.android.internal.managers.ActivityComponentManager;

public abstract class BaseActivity2 extends AppCompatActivity implements dagger.hilt.internal.GeneratedComponentManagerHolder {
  /**
   * Created at most once by componentManager, which locks on componentManagerLock for the
   * double-checked creation.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentManagerLock = new Object();
  private boolean injected = false;

  BaseActivity2() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // Injection happens as soon as a context is attached to the activity
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        BaseActivity2.this.inject();
      }
    });
  }

  /**
   * Subclasses may override this to supply a different manager; only componentManager calls it.
   */
  protected ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Wraps the default factory so Hilt can build injected ViewModels for this activity.
    return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }

  protected void inject() {
    // Repeat calls are no-ops, so members are injected only once per instance; the component must
    // implement ActivityInjector and this object must be a BaseActivity, or the casts throw
    // ClassCastException.
    if (!injected) {
      injected = true;
      ((ActivityInjector) generatedComponent()).inject((BaseActivity) dagger.hilt.internal.UnsafeCasts.unsafeCast(this));
    }
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  BaseActivity2(int contentLayoutId) {
    super(contentLayoutId);
    _initHiltInternal();
  }
}
