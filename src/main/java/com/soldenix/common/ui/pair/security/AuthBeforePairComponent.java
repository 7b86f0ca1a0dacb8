/*
 * Component contract whose single method fills an AuthBeforePairActivity's injected fields.
 */
package com.soldenix.common.ui.pair.security;

public interface AuthBeforePairComponent {
  void inject(com.soldenix.common.ui.pair.security.AuthBeforePairActivity authBeforePairActivity);
}
