/*
 * Component contract whose single method fills a PairWebViewFragment's injected fields.
 */
package com.soldenix.common.ui.pair;

public interface PairWebViewComponent {
  void inject(com.soldenix.common.ui.pair.PairWebViewFragment pairWebViewFragment);
}
