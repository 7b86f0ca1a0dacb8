/*
 * Stand-in for play-services-fido's Fido entry point (Google Play services is not available
 * here): hands out the FIDO2 client whose authenticator is the phone's platform authenticator
 * (stubs.fido.PlatformAuthenticator). The served play-services-fido 20.1.0 keeps its data classes
 * (options, responses, error codes); Fido and Fido2ApiClient are replaced.
 */
package com.google.android.gms.fido;

import android.app.Activity;

import com.google.android.gms.fido.fido2.Fido2ApiClient;

public class Fido {
    /** The result extra that holds a serialized AuthenticatorAttestationResponse or AuthenticatorAssertionResponse. */
    public static final String FIDO2_KEY_RESPONSE_EXTRA = "FIDO2_RESPONSE_EXTRA";
    /** The result extra that holds a serialized AuthenticatorErrorResponse. */
    public static final String FIDO2_KEY_ERROR_EXTRA = "FIDO2_ERROR_EXTRA";

    private Fido() {
    }

    public static Fido2ApiClient getFido2ApiClient(Activity activity) {
        return new Fido2ApiClient(activity);
    }
}
