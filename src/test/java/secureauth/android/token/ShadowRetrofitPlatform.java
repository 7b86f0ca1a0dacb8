package secureauth.android.token;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Retrofit hands its callbacks to the main thread only on a Dalvik VM; under Robolectric (a JVM) they would run on
 * OkHttp's threads. This gives Retrofit the device's callback executor, the main looper.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
  @Implementation
  protected Executor defaultCallbackExecutor() {
    // Each callback is posted to the main looper and runs when that looper next handles its queue,
    // as on a device.
    return new Handler(Looper.getMainLooper())::post;
  }
}
