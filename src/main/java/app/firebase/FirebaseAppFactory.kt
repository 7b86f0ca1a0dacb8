package app.firebase

/** Handed to FirebaseTokenManagerFactory by the app component. */
class FirebaseAppFactory
