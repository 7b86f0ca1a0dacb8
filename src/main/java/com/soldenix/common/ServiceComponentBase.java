/*
 * Declares the service component type, adding the messaging service injector to Hilt's service
 * component.
 */
package com.soldenix.common;

public abstract class ServiceComponentBase implements ServiceInjector, dagger.hilt.android.components.ServiceComponent, dagger.hilt.internal.GeneratedComponent {
}
