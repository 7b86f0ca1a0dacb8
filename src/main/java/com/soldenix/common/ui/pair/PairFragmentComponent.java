/*
 * Component contract whose single method fills a PairFragment's injected fields.
 */
package com.soldenix.common.ui.pair;

public interface PairFragmentComponent {
  void inject(com.soldenix.common.ui.pair.PairFragment pairFragment);
}
