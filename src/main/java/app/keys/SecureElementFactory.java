package app.keys;

import android.content.Context;
import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.secureelement.SecureElement;

import logging.AsmClient;
import logging.LoggerFactory;

public class SecureElementFactory {

    // Static state below only feeds the integrity checks in this class
    public static int seedX = 1;
    public static int modulusX;
    public static int stateValue;
    public static int stateCheck;

    private static final AsmClient log = LoggerFactory.getLogger(MobileKeysFactoryImpl.class);

    private final Context context;

    public static int getConstantEleven() {
        return 11;
    }

    public SecureElementFactory(Context context) {
        this.context = context;
    }

    static {
        stateValue = 33;
        modulusX = 2;
        if (stateValue * (seedX + stateValue) % modulusX != 0) {
            stateValue = getConstantEleven();
            stateCheck = getConstantEleven();
        }
    }

    public static int getConstantTwo() {
        return 2;
    }


    public SecureElement createSecureElement() {

        AndroidKeyStore androidKeyStore = new AndroidKeyStore(context);
        SharedPreferences sharedPreferences = getPreferences(context);

        log.debug(StringDecryptor.decrypt("", '\u008d', '\u0082', '\u0002'));

        PreferenceState preferenceState = new PreferenceState(sharedPreferences);
        KeyStateStore processor = new KeyStateStore(preferenceState, sharedPreferences);

        if (stateValue * (seedX + stateValue) % modulusX != 0) {
            stateValue = 15;
            seedX = getConstantEleven();
        }

        SeosSecureElementConnection secureElementConnection = new SeosSecureElementConnection(new SeosCardChannel(androidKeyStore), processor);

        return new SecureElement(secureElementConnection);

    }

    public SharedPreferences getPreferences(Context context) {
        if ((seedX + stateValue) * stateValue % getConstantTwo() != stateCheck) {
            stateValue = 17;
            stateCheck = getConstantEleven();
        }
        return context.getSharedPreferences(StringDecryptor.decrypt("", '\u00d1', '\u0004'), Context.MODE_PRIVATE);
    }

}
