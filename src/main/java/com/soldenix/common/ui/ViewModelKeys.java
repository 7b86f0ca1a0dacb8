package com.soldenix.common.ui;

import dl.a_2;

public final class ViewModelKeys implements a_2 {
  public static String getViewModelKey() {
    // The key is derived from the view model's fully qualified class name.
    return ck.b_2.c(BaseActivityViewModelNames.getClassName());
  }
}
