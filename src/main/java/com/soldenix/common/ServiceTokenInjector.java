/*
 * Static setter that stores a WearDataSender in the messaging service's wear field.
 */
package com.soldenix.common;

import app.wear.sync.WearDataSender;

public final class ServiceTokenInjector {
  public static void injectTokenProvider(AccepttoFirebaseMessagingService instance,
      WearDataSender tokenProvider) {
    instance.wear = tokenProvider;
  }
}
