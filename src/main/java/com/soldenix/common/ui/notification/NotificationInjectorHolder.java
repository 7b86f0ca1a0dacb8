/*
 * Empty holder class with no members or behaviour of its own.
 */
package com.soldenix.common.ui.notification;

public final class NotificationInjectorHolder {
}
