/*
 * Implemented by the component that fills a TransactionDetailFragment's dependencies.
 */
package com.soldenix.common.ui.transaction;

public interface TransactionDetailInjector {
  void injectFragment(TransactionDetailFragment fragment);
}
