package com.soldenix.common;

/**
 * Build constants of the app. TEST is set only for builds made to run the test suites, which skip
 * the device safety check.
 */
public final class BuildConfig {
  public static final boolean TEST = false;

  private BuildConfig() {}
}
