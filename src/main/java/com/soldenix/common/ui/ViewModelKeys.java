package com.soldenix.common.ui;

import javax.inject.Provider;

public final class ViewModelKeys implements a_2 {
  public static String getViewModelKey() {
    // The key is derived from the view model's fully qualified class name.
    return dagger.internal.Preconditions.checkNotNullFromProvides(BaseActivityViewModelNames.getClassName());
  }
}
