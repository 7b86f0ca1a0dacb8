/*
 * Sets the restrictionManager field of a given AccountFragment to the supplied RestrictionManager.
 */
package account.ui;

import restrictions.RestrictionManager;

public final class FactoryInjector {
  public static void injectFactory(AccountFragment fragment, RestrictionManager factory) {
    fragment.restrictionManager = factory;
  }
}
