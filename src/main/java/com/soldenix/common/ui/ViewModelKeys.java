/*
 * Supplies BaseActivityViewModel's fully qualified class name, both as a Provider and statically,
 * after Dagger's non-null check.
 */
package com.soldenix.common.ui;

import javax.inject.Provider;

public final class ViewModelKeys implements Provider<String> {
  @Override
  public String get() {
    return getViewModelKey();
  }

  public static String getViewModelKey() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(BaseActivityViewModelNames.getClassName());
  }
}
