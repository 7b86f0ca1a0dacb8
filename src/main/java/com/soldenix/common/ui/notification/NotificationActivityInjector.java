/*
 * Stores the given LocationFetcher in the activity's locationProvider field, replacing any earlier
 * value.
 */
package com.soldenix.common.ui.notification;

import app.location.LocationFetcher;

public final class NotificationActivityInjector {
  public static void injectPresenter(NotificationActivity activity, LocationFetcher locationFetcher) {
    activity.locationProvider = locationFetcher;
  }
}
