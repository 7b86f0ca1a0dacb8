/*
 * Part of the play-services-fido stand-in (Google Play services is not available here): the served
 * library's response classes are made only inside their package, so the platform authenticator
 * (stubs.fido.PlatformAuthenticator) builds them through here.
 */
package com.google.android.gms.fido.fido2.api.common;

public final class AuthenticatorResponses {
    private AuthenticatorResponses() {
    }

    public static AuthenticatorAttestationResponse attestation(byte[] keyHandle, byte[] clientDataJson, byte[] attestationObject) {
        return new AuthenticatorAttestationResponse(keyHandle, clientDataJson, attestationObject, new String[]{"internal"});
    }

    public static AuthenticatorAssertionResponse assertion(byte[] keyHandle, byte[] clientDataJson, byte[] authenticatorData,
                                                           byte[] signature, byte[] userHandle) {
        return new AuthenticatorAssertionResponse(keyHandle, clientDataJson, authenticatorData, signature, userHandle);
    }

    public static AuthenticatorErrorResponse error(ErrorCode code, String message) {
        return new AuthenticatorErrorResponse(code.getCode(), message, 0);
    }
}
