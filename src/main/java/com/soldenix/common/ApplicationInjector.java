/*
 * Contract for filling the application's fields from the app component.
 */
package com.soldenix.common;

public interface ApplicationInjector {
  void injectApplication(ItsMeApplication itsMeApplication);
}
