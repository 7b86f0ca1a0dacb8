package com.soldenix.common.ui.pair.security;

public final class AuthBeforePairViewModelKeyProvider implements dl.a_2 {
  /**
   * The key is derived from the class name string, so renaming the class changes it.
   */
  public static String getKey() {
    return ck.b_2.c(AuthBeforePairViewModelClass.getViewModelClassName());
  }
}
