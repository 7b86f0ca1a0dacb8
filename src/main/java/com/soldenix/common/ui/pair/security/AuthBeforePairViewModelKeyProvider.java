/*
 * Supplies the view model class name as a provider value; get and the static getKey return the
 * same constant string, passed through a null check that throws if null.
 */
package com.soldenix.common.ui.pair.security;

public final class AuthBeforePairViewModelKeyProvider implements javax.inject.Provider<String> {
  @Override
  public String get() {
    return getKey();
  }

  public static String getKey() {
    return dagger.internal.Preconditions.checkNotNullFromProvides(AuthBeforePairViewModelClass.getViewModelClassName());
  }
}
