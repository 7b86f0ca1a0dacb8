package hid.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.ReaderConnectionController;
import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.keys.callback.ActivityResultListener;
import app.keys.callback.CancelListener;
import app.keys.callback.CompletionListener;
import app.keys.callback.MessageListener;
import app.keys.callback.ReaderActivityListener;
import app.keys.callback.ResultListener;
import app.logging.Logger;

/**
 * App-side facade over the HID mobile-keys SDK: screens subscribe to its events between onResume
 * and onPause, and it forwards each SDK transaction result to the subscribers of that kind.
 */
public final class MobileKeysManager implements ReaderConnectionListener {
    /**
     * The constructor is private, so every screen subscribes to this one instance and shares its
     * listener lists.
     */
    public static final MobileKeysManager INSTANCE = new MobileKeysManager();

    private static final String PREFS = "hid_prefs";
    private static final String KEY_AUDIT_ENABLED = "audit_enabled";
    private static final String KEY_AUDIT_EMAIL = "audit_email";

    /**
     * Copy-on-write lists let an SDK callback loop over a snapshot while screens subscribe or
     * unsubscribe, without a ConcurrentModificationException.
     */
    private final List<ResultListener> startupListeners = new CopyOnWriteArrayList<>();
    private final List<CancelListener> endpointUpdateListeners = new CopyOnWriteArrayList<>();
    private final List<CompletionListener> endpointSetupListeners = new CopyOnWriteArrayList<>();
    private final List<ReaderActivityListener> readerActivityListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityResultListener> hceActivityListeners = new CopyOnWriteArrayList<>();
    private final List<MessageListener> auditListeners = new CopyOnWriteArrayList<>();

    /**
     * Null until the first registerReaderConnections call. Until then the audit setters change
     * only the in-memory values and persist nothing.
     */
    private SharedPreferences prefs;
    private boolean auditEnabled;
    private String auditEmail;

    private MobileKeysManager() {
    }

    private MobileKeys mobileKeys() {
        return MobileKeysApi.getInstance().getMobileKeys();
    }

    private ReaderConnectionController readerConnectionController() {
        return MobileKeysApi.getInstance().getReaderConnectionController();
    }

    /**
     * Each startup subscriber gets onSuccess or onFailure. A listener that subscribes after the
     * callback has fired is never told.
     */
    public void applicationStartup() {
        mobileKeys().applicationStartup(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                for (ResultListener listener : startupListeners) {
                    listener.onSuccess();
                }
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                Logger.error(e, "HID startup failed");
                for (ResultListener listener : startupListeners) {
                    listener.onFailure(e);
                }
            }
        });
    }

    public void endpointSetup(String invitationCode) {
        mobileKeys().endpointSetup(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                for (CompletionListener listener : endpointSetupListeners) {
                    listener.onComplete();
                }
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                Logger.error(e, "HID endpoint setup failed");
                for (CompletionListener listener : endpointSetupListeners) {
                    listener.onError(e);
                }
            }
        }, invitationCode);
    }

    public void endpointUpdate() {
        mobileKeys().endpointUpdate(new MobileKeysCallback() {
            @Override
            public void handleMobileKeysTransactionCompleted() {
                for (CancelListener listener : endpointUpdateListeners) {
                    listener.onCancel();
                }
            }

            @Override
            public void handleMobileKeysTransactionFailed(MobileKeysException e) {
                Logger.error(e, "HID endpoint update failed");
                for (CancelListener listener : endpointUpdateListeners) {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * An SDK error is logged and read as "not set up", so a false here can also mean the state
     * could not be read.
     */
    public boolean isEndpointSetupCompleted() {
        try {
            return mobileKeys().isEndpointSetupComplete();
        } catch (MobileKeysException e) {
            Logger.error(e, "HID endpoint state unknown");
            return false;
        }
    }

    /**
     * Never returns null. An SDK error gives a fresh empty list.
     */
    public List<MobileKey> getListMobileKeys() {
        try {
            return mobileKeys().listMobileKeys();
        } catch (MobileKeysException e) {
            Logger.error(e, "HID keys could not be listed");
            return new ArrayList<>();
        }
    }

    public ScanConfiguration getScanConfiguration() {
        return readerConnectionController().getScanConfiguration();
    }

    public void startScanning() {
        readerConnectionController().startScanning();
    }

    public void stopScanning() {
        readerConnectionController().stopScanning();
    }

    public boolean isBluetoodSupported(Context context) {
        return BleSupportHelper.supportsBle(context);
    }

    public boolean isBluetoothEnabled(Context context) {
        return BleSupportHelper.isBleEnabled(context);
    }

    /**
     * The settings are loaded only on the first call. Using the application context keeps the
     * preferences from holding the activity.
     */
    public void registerReaderConnections(Activity activity) {
        if (prefs == null) {
            prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // The in-memory values are the defaults, so a value set before the first call survives
            // when nothing is stored yet.
            auditEnabled = prefs.getBoolean(KEY_AUDIT_ENABLED, auditEnabled);
            auditEmail = prefs.getString(KEY_AUDIT_EMAIL, auditEmail);
        }
        // Pair with unregisterReaderConnections, or this manager stays registered with the SDK
        // after the screen pauses.
        MobileKeysApi.getInstance().addReaderConnectionListener(this);
    }

    public void unregisterReaderConnections() {
        MobileKeysApi.getInstance().removeReaderConnectionListener(this);
    }

    @Override
    public void onReaderConnectionOpened(Reader reader, OpeningType openingType) {
        for (ReaderActivityListener listener : readerActivityListeners) {
            listener.onReaderConnectionOpened(reader, openingType);
        }
    }

    @Override
    public void onReaderConnectionClosed(Reader reader, OpeningResult openingResult) {
        for (ReaderActivityListener listener : readerActivityListeners) {
            listener.onReaderConnectionClosed(reader, openingResult);
        }
    }

    public boolean getAuditEnabled() {
        return auditEnabled;
    }

    public void setAuditEnabled(boolean enabled) {
        auditEnabled = enabled;
        // This write is skipped before preferences are loaded. apply() writes in the background
        // and does not report failure.
        if (prefs != null) {
            prefs.edit().putBoolean(KEY_AUDIT_ENABLED, enabled).apply();
        }
    }

    public void setAuditEmail(String email) {
        auditEmail = email;
        if (prefs != null) {
            prefs.edit().putString(KEY_AUDIT_EMAIL, email).apply();
        }
    }

    /** Records an access event for the audit email, when audit is enabled. */
    public void authenticate(String type, String message) {
        if (auditEnabled) {
            authenticateWithAudtit(type, message);
        }
    }

    /** Records an audit event for the audit email whatever the audit setting. */
    public void authenticateWithAudtit(String type, String message) {
        // Before an email is set, auditEmail is null and the line reads "for null".
        Logger.info("HID audit " + type + " for " + auditEmail + ": " + message);
        for (MessageListener listener : auditListeners) {
            listener.onMessage(message);
        }
    }

    /**
     * Subscribing the same listener twice is a no-op. Unsubscribing one that is not subscribed
     * does nothing.
     */
    public void subscribeHIDStartupEvents(ResultListener listener) {
        add(startupListeners, listener);
    }

    public void unsubscribeHIDStartupEvents(ResultListener listener) {
        startupListeners.remove(listener);
    }

    public void subscribeHIDEndpointUpdateEvents(CancelListener listener) {
        add(endpointUpdateListeners, listener);
    }

    public void unsubscribeHIDEndpointUpdateEvents(CancelListener listener) {
        endpointUpdateListeners.remove(listener);
    }

    public void subscribeHIDEndpointSetupEvents(CompletionListener listener) {
        add(endpointSetupListeners, listener);
    }

    public void unsubscribeHIDEndpointSetupEvents(CompletionListener listener) {
        endpointSetupListeners.remove(listener);
    }

    public void subscribeHIDReaderActivityEvents(ReaderActivityListener listener) {
        add(readerActivityListeners, listener);
    }

    public void unsubscribeHIDReaderActivityEvents(ReaderActivityListener listener) {
        readerActivityListeners.remove(listener);
    }

    public void subscribeHIDHceActivityEvents(ActivityResultListener listener) {
        add(hceActivityListeners, listener);
    }

    public void unsubscribeHIDHceActivityEvents(ActivityResultListener listener) {
        hceActivityListeners.remove(listener);
    }

    public void subscribeHIDAuditEvents(MessageListener listener) {
        add(auditListeners, listener);
    }

    public void unsubscribeHIDAuditEvents(MessageListener listener) {
        auditListeners.remove(listener);
    }

    /**
     * contains() compares with equals, so a listener equal to one already present is not added
     * again, and a screen resumed twice is notified once.
     */
    private static <T> void add(List<T> listeners, T listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
