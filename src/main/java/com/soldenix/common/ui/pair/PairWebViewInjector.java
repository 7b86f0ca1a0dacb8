/*
 * Stores the given RestrictionManager in the fragment's restrictionManager field, replacing any
 * previous value.
 */
package com.soldenix.common.ui.pair;

import restrictions.RestrictionManager;

public final class PairWebViewInjector {

  public static void injectRepository(PairWebViewFragment fragment, RestrictionManager restrictionManager) {
    fragment.restrictionManager = restrictionManager;
  }



}
