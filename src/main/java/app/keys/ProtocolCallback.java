/*
 * Receives a protocol session's fragment results, connection events, completion, errors and
 * timeouts, and returns the response to a challenge.
 */
package app.keys;

public interface ProtocolCallback {
    void onFragmentReceived(ReaderResultCode readerResultCode);

    void onComplete();

    void onError(String error);

    byte[] handleChallenge(byte[] challengeData) throws StatusWordException;

    void onConnected();

    void onDisconnected();

    void onTimeout();

    void onOpened();
}
