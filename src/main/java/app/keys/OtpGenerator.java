/*
 * Reads one-time-password data from the secure element for a single mobile key. Each public method
 * builds session parameters that select the key's application by its identifier, with a disabled
 * privacy keyset on key 0, and opens a session through the injected opener. It then executes one
 * get-object command, checks the result and casts the response to the expected type. The two
 * methods differ only in which object they request and how the response becomes the return value.
 * The session is closed in a finally block, so a failure after opening still releases it.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.DisabledPrivacyKeyset;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.commands.Commands;
import com.assaabloy.seos.access.commands.SeosObjects;
import com.assaabloy.seos.access.domain.KeyNumber;
import com.assaabloy.seos.access.domain.OtpCounter;
import com.assaabloy.seos.access.domain.OtpValue;

public class OtpGenerator {

    private final SecureElementApi sessionOpener;

    private final MobileKey mobileKey;

    public OtpGenerator(final SecureElementApi sessionOpener, final MobileKey mobileKey) {
        this.sessionOpener = sessionOpener;
        this.mobileKey = mobileKey;
    }

    public long getOtpCounter() {

        // Starts as null outside the try so the finally block can tell whether openSession
        // returned a session before anything failed.
        Session session = null;
        try {
            final SessionParameters.Builder sessionParametersBuilder = new SessionParameters.Builder()
                    .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                    .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

            session = sessionOpener.openSession(sessionParametersBuilder.build());

            final CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_COUNTER_VALUE));

            CommandResultChecker.check(result, "");

            // A result that passes the check but carries no response data is reported as a
            // permission failure naming the key, instead of returning a default counter.
            if (result.hasResponseData()) {
                // The response is cast to OtpCounter, so any other response type would throw
                // ClassCastException here.
                return ((OtpCounter) result.responseData()).counter();
            } else {
                throw new ApduException("Permission denied for generating OTP for key " + mobileKey);
            }

        } finally {
            if (session != null) {
                session.close();
            }
        }

    }

    public String getOtpValue() {

        // Same lifecycle as getOtpCounter; only the requested object and the conversion of the
        // response differ.
        Session session = null;
        try {
            final SessionParameters.Builder sessionParametersBuilder = new SessionParameters.Builder()
                            .setSelection(Select.extendedSelectAdf(mobileKey.getIdentifier().oid()))
                            .setPrivacyKeyset(new DisabledPrivacyKeyset(KeyNumber.KEY_0));

            session = sessionOpener.openSession(sessionParametersBuilder.build());

            final CommandResult result = session.execute(Commands.getSeosObject(SeosObjects.OTP_VALUE));

            CommandResultChecker.check(result, "");

            if (result.hasResponseData()) {
                return ((OtpValue) result.responseData()).formatted();
            } else {
                throw new ApduException("Permission denied for generating OTP for key " + mobileKey);
            }

        } finally {
            if (session != null) {
                session.close();
            }
        }
    }

}
