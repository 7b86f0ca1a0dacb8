package com.soldenix.common.ui;

/**
 * Hilt component contract that performs member injection into a BaseActivity.
 */
public interface ActivityInjector {
  void inject(BaseActivity activity);
}
