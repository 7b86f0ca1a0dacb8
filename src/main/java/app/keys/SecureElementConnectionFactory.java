package app.keys;

import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;

public final class SecureElementConnectionFactory {

    private SecureElementConnectionFactory() {
    }

    /**
     * Builds a connection over the default channel stack.
     */
    public static SecureElementConnection newConnection() {
        SeosCardChannel channel = new SeosCardChannel(new ApduTransport(), new ApduParser());
        return new SeosSecureElementConnection(channel, new SecureElementSession());
    }

    /**
     * Builds a connection over the default channel stack and passes the given
     * identifier to it.
     */
    public static SecureElementConnection newConnection(String applicationId) {
        SeosCardChannel channel = new SeosCardChannel(new ApduTransport(), new ApduParser());
        return new SeosSecureElementConnection(channel, new SecureElementSession(), applicationId);
    }

}
