/*
 * Stand-in for play-services-fido's Fido2ApiClient (Google Play services is not available here):
 * each call answers with a pending intent for the platform authenticator's screen
 * (stubs.fido.PlatformAuthenticator), which the caller starts for a result; the result carries
 * Fido.FIDO2_KEY_RESPONSE_EXTRA or Fido.FIDO2_KEY_ERROR_EXTRA.
 */
package com.google.android.gms.fido.fido2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import stubs.fido.PlatformAuthenticator;

public class Fido2ApiClient {
    private final Activity activity;

    public Fido2ApiClient(Activity activity) {
        this.activity = activity;
    }

    public Task<PendingIntent> getRegisterPendingIntent(PublicKeyCredentialCreationOptions options) {
        // The task is already complete here, while the library's completes later, after the call
        // to Play services.
        return Tasks.forResult(pendingIntent(PlatformAuthenticator.REGISTER, options.serializeToBytes()));
    }

    public Task<PendingIntent> getSignPendingIntent(PublicKeyCredentialRequestOptions options) {
        return Tasks.forResult(pendingIntent(PlatformAuthenticator.SIGN, options.serializeToBytes()));
    }

    private PendingIntent pendingIntent(String operation, byte[] options) {
        Intent intent = new Intent(activity, PlatformAuthenticator.class)
                .setAction(operation)
                .putExtra(PlatformAuthenticator.EXTRA_OPTIONS, options)
                .putExtra(PlatformAuthenticator.EXTRA_CALLER, activity.getPackageName());
        return PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
