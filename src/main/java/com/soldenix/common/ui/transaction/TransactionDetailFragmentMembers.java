/*
 * Assigns the supplied LocationFetcher to the fragment's locationProvider field, which lets the
 * injector fill it from outside the fragment.
 */
package com.soldenix.common.ui.transaction;

import app.location.LocationFetcher;

public final class TransactionDetailFragmentMembers {
  public static void injectDependency(TransactionDetailFragment transactionDetailFragment,
      LocationFetcher dependency) {
    transactionDetailFragment.locationProvider = dependency;
  }
}
