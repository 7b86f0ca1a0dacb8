package com.soldenix.common;

/**
 * Contract the service component fulfils for messaging service injection.
 */
public abstract class ServiceComponentBase implements ServiceInjector, uj.d_2, bk.a_2 {
}
