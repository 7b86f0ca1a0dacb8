/*
 * Static setters that copy one dependency each into a field of the application instance; the app
 * component calls all four during injection.
 */
package com.soldenix.common;

import app.firebase.FirebaseTokenManager;
import app.location.LocationFetcher;
import app.log.data.LogDataSource;
import app.wear.sync.WearDataSender;

public final class ApplicationFieldInjector {
  public static void injectRepository(ItsMeApplication instance, FirebaseTokenManager repository) {
    instance.firebaseTokenManager = repository;
  }

  public static void injectPreferences(ItsMeApplication instance, LocationFetcher preferences) {
    instance.locationProvider = preferences;
  }

  public static void injectTokenProvider(ItsMeApplication instance, WearDataSender tokenProvider) {
    instance.wear = tokenProvider;
  }

  /**
   * The parameter type is LogDataSource, so the app component's LocalLogDataSource fits here.
   */
  public static void injectGateway(ItsMeApplication instance, LogDataSource gateway) {
    instance.internalLogUseCase = gateway;
  }
}
