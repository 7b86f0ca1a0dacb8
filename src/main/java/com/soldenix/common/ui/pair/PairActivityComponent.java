/*
 * Component contract whose single method fills a PairInviteFragment's injected fields.
 */
package com.soldenix.common.ui.pair;

public interface PairActivityComponent {
  void inject(com.soldenix.common.ui.pair.PairInviteFragment pairActivity);
}
