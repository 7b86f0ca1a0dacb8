/*
 * Contract for filling the messaging service's fields from the service component.
 */
package com.soldenix.common;

public interface ServiceInjector {
  void injectService(AccepttoFirebaseMessagingService appService);
}
