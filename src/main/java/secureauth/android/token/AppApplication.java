package secureauth.android.token;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import lib.common.android.core.util.AppLog;

import secureauth.android.token.config.AppSettings;
import secureauth.android.token.util.AppInitializer;
import secureauth.android.token.util.AppServices;

/**
 * This is the {@link android.app.Application} sub-class that will be used to run the app. This sub-class is
 * specified in the {@code AndroidManifest.xml} using the `android:name` attribute. This is the starting point
 * for everything else in the app.
 *
 */
public class AppApplication extends Application{

    /**
     * When the app first launches, the {@link #onCreate()} method is called. This is the first place to
     * add any code that needs to run once when the app is starting.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings settings = AppSettings.getInstance(this);
        // Logging is switched on before the settings are loaded, so the load step runs with
        // logging already enabled.
        settings.setLoggingEnabled(true);
        settings.load();
        AppLog.setup(false, "AUTH");
        AppLog.trace(this, "onCreate");
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Initialization runs only after settings are loaded and logging is set up, and before
        // services start, so both steps can read the loaded settings.
        AppInitializer.initialize(this);
        AppServices.getInstance().start(getApplicationContext());

    }

}
