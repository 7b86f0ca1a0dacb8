/*
 * Returns the fully qualified AuthBeforePairViewModel class name as a fixed string.
 */
package com.soldenix.common.ui.pair.security;

public final class AuthBeforePairViewModelClass {
  public static String getViewModelClassName() {
    return "com.soldenix.common.ui.pair.security.AuthBeforePairViewModel";
  }
}
