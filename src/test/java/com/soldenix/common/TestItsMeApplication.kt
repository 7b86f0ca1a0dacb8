package com.soldenix.common

import stubs.keystore.AndroidKeyStoreProvider

/**
 * The application as Robolectric starts it in the tests (it picks this class by its name): the device's key store
 * is in place before the application starts, as a device's is.
 */
class TestItsMeApplication : ItsMeApplication() {
    override fun onCreate() {
        // Installed before super.onCreate, because the application's start already uses the key
        // store.
        AndroidKeyStoreProvider.install()
        super.onCreate()
    }
}
