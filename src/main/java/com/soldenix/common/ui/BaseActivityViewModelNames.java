package com.soldenix.common.ui;

/**
 * Returns the fully qualified class name of BaseActivityViewModel as a constant string.
 */
public final class BaseActivityViewModelNames {
  public static String getClassName() {
    return "com.soldenix.common.ui.BaseActivityViewModel";
  }
}
