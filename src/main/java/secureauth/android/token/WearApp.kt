/*
 * Plants a Timber debug tree when the application starts, so Timber log calls go to logcat.
 */
package secureauth.android.token

import android.app.Application

import timber.log.Timber

class WearApp : Application() {
    override fun onCreate() {
        super.onCreate()
        initLibs()
    }

    private fun initLibs() {
        Timber.plant(Timber.DebugTree())
    }
}
