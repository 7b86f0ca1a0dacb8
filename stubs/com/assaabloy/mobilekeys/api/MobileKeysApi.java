// Stand-in for the HID Mobile Keys (SEOS) vendor SDK, which is not served: only the members the app calls.
// Set-up and key listing are kept in memory against stubs.hid.KeyService (the vendor's key service);
// an opening of a reader in range (stubs.hid.DoorReaders) is reported through ReaderConnectionListener.
package com.assaabloy.mobilekeys.api;

import android.os.Handler;
import android.os.Looper;

import com.assaabloy.mobilekeys.api.ble.OpeningResult;
import com.assaabloy.mobilekeys.api.ble.OpeningStatus;
import com.assaabloy.mobilekeys.api.ble.OpeningTriggerMediator;
import com.assaabloy.mobilekeys.api.ble.OpeningType;
import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.api.ble.ReaderConnectionListener;
import com.assaabloy.mobilekeys.api.ble.ScanConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import stubs.hid.KeyService;

public final class MobileKeysApi {
    private static final MobileKeysApi INSTANCE = new MobileKeysApi();
    private static final Pattern INVITATION_CODE = Pattern.compile("[A-Z0-9]{4}(-[A-Z0-9]{4}){3}");

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ReaderConnectionListener> readerListeners = new CopyOnWriteArrayList<>();
    private final Endpoint endpoint = new Endpoint();
    private final ScanConfiguration scanConfiguration =
            new ScanConfiguration(new OpeningTriggerMediator(this::openReader));
    private final Controller controller = new Controller();

    private MobileKeysApi() {
    }

    public static MobileKeysApi getInstance() {
        return INSTANCE;
    }

    public MobileKeys getMobileKeys() {
        return endpoint;
    }

    public ReaderConnectionController getReaderConnectionController() {
        return controller;
    }

    public void addReaderConnectionListener(ReaderConnectionListener listener) {
        if (!readerListeners.contains(listener)) {
            readerListeners.add(listener);
        }
    }

    public void removeReaderConnectionListener(ReaderConnectionListener listener) {
        readerListeners.remove(listener);
    }

    private void openReader(final Reader reader, final OpeningType openingType) {
        handler.post(() -> {
            for (ReaderConnectionListener listener : readerListeners) {
                listener.onReaderConnectionOpened(reader, openingType);
            }
            OpeningStatus status;
            if (!scanConfiguration.getRootOpeningTrigger().listReaders().contains(reader)) {
                status = OpeningStatus.TIMED_OUT;
            } else if (endpoint.keys().isEmpty()) {
                status = OpeningStatus.REJECTED;
            } else {
                status = OpeningStatus.SUCCESS;
            }
            OpeningResult result = new OpeningResult(status);
            for (ReaderConnectionListener listener : readerListeners) {
                listener.onReaderConnectionClosed(reader, result);
            }
        });
    }

    private final class Endpoint implements MobileKeys {
        private final List<MobileKey> keys = new ArrayList<>();
        private boolean setupComplete;
        private boolean busy;

        synchronized List<MobileKey> keys() {
            return new ArrayList<>(keys);
        }

        @Override
        public void applicationStartup(MobileKeysCallback callback) {
            handler.post(callback::handleMobileKeysTransactionCompleted);
        }

        @Override
        public void endpointSetup(MobileKeysCallback callback, String invitationCode) {
            MobileKeysApiErrorCode error;
            synchronized (this) {
                if (busy) {
                    error = MobileKeysApiErrorCode.SDK_BUSY;
                } else if (invitationCode == null || !INVITATION_CODE.matcher(invitationCode).matches()) {
                    error = MobileKeysApiErrorCode.INVALID_INVITATION_CODE;
                } else {
                    KeyService.IssuedKey key = KeyService.redeem(invitationCode);
                    if (key == null) {
                        error = MobileKeysApiErrorCode.INVALID_INVITATION_CODE;
                    } else {
                        keys.add(key);
                        setupComplete = true;
                        error = null;
                    }
                }
                busy = true;
            }
            finish(callback, error);
        }

        @Override
        public void endpointUpdate(MobileKeysCallback callback) {
            MobileKeysApiErrorCode error;
            synchronized (this) {
                error = busy ? MobileKeysApiErrorCode.SDK_BUSY
                        : setupComplete ? null : MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP;
                busy = true;
            }
            finish(callback, error);
        }

        @Override
        public synchronized boolean isEndpointSetupComplete() {
            return setupComplete;
        }

        @Override
        public synchronized List<MobileKey> listMobileKeys() throws MobileKeysException {
            if (!setupComplete) {
                throw new MobileKeysException(MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP);
            }
            return new ArrayList<>(keys);
        }

        private void finish(final MobileKeysCallback callback, final MobileKeysApiErrorCode error) {
            handler.post(() -> {
                if (error != MobileKeysApiErrorCode.SDK_BUSY) {
                    synchronized (Endpoint.this) {
                        busy = false;
                    }
                }
                if (error == null) {
                    callback.handleMobileKeysTransactionCompleted();
                } else {
                    callback.handleMobileKeysTransactionFailed(new MobileKeysException(error));
                }
            });
        }
    }

    private final class Controller implements ReaderConnectionController {
        @Override
        public void startScanning() {
            scanConfiguration.getRootOpeningTrigger().setStarted(true);
        }

        @Override
        public void stopScanning() {
            scanConfiguration.getRootOpeningTrigger().setStarted(false);
        }

        @Override
        public boolean isScanning() {
            return scanConfiguration.getRootOpeningTrigger().isStarted();
        }

        @Override
        public ScanConfiguration getScanConfiguration() {
            return scanConfiguration;
        }
    }
}
