/*
 * Component contract whose single method fills a NotificationActivity's injected fields.
 */
package com.soldenix.common.ui.notification;

public interface NotificationActivityComponent {
  void inject(
      com.soldenix.common.ui.notification.NotificationActivity notificationActivity);
}
