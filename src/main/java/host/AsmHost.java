package host;

import auth2.RegistrationRecord;

/**
 * What an ASM operation needs from the ASM that runs it: the authenticator, the registration
 * store, the ASM token and the way back to the client.
 */
public interface AsmHost {
    void storeRegistrationInDatabase(RegistrationRecord registration);

    /**
     * Looks up the single registration stored for this app ID.
     */
    RegistrationRecord retrieveRegistrationFromDatabase(String appID);

    /**
     * Takes no app ID and removes every stored registration.
     */
    void deleteRegistrationsFromDatabase();

    void getAuthenticatorInfo();

    void sendRegisterRequestToAuthenticator(String cmdRequest);

    void sendDeregisterRequestToAuthenticator(String cmdRequest);

    void sendSignRequestToAuthenticator(String cmdRequest);

    String getAsmToken();

    void finishWithError(String errorMessage);

    void finishWithResult(String resultMessage);
}
