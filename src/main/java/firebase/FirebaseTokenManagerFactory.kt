package firebase

import android.content.Context
import app.firebase.FirebaseAppFactory
import app.firebase.FirebaseTokenManager

/** Provides the app component's FirebaseTokenManager. */
object FirebaseTokenManagerFactory {
    @JvmStatic
    fun provide(factory: FirebaseAppFactory, context: Context): FirebaseTokenManager = FirebaseTokenManager(context)
}
