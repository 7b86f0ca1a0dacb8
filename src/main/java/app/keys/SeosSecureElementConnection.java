package app.keys;

import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.AsynchronousUninstallParameters;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import logging.AsmClient;
import logging.LoggerFactory;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SeosSecureElementConnection implements SecureElementConnection {

    private static final AsmClient log = LoggerFactory.getLogger(SeosSecureElementConnection.class);

    // Static state below only feeds the integrity checks spread over this class
    public static int seedA = 1;
    public static int seedB;
    public static int modulus;
    public static String keyLabel;
    public static int stateCounter;

    private final Set<SecureElementListener> listeners = new HashSet<>();

    private final SeosCardChannel channel;
    private final String issuerId;
    private final KeyStateSync processor;
    private boolean connectionOpen;

    private EncryptedPageApplet fileSource;
    private ApduResult lastResult;

    static {
        keyLabel = "";
        stateCounter = 41;
        modulus = 2;
        keyLabel = StringDecryptor.decrypt(keyLabel, 'B', '\u0018', '\0');

        try {
            while (true) {
                // Always throws NegativeArraySizeException
                int[] array = new int[-1];
            }
        } catch (Exception e) {
            stateCounter = getSeedValue();
        }

    }

    public SeosSecureElementConnection(SeosCardChannel channel, KeyStateSync processor) {
        this(channel, processor, StringDecryptor.decrypt("", '\u0003', '\u0004'));
    }

    public SeosSecureElementConnection(SeosCardChannel channel, KeyStateSync processor, String issuerId) {
        this.channel = channel;
        this.issuerId = issuerId;
        this.processor = processor;
    }

    public static int getSeedValue() {
        return 67;
    }

    public static int getUnitValue() {
        return 1;
    }

    public static int getZero() {
        return 0;
    }

    private byte[][] readFiles() {
        if (processor != null) {
            short pages = this.fileSource.getMaxPages();
            byte[][] files = new byte[pages][];
            files[0] = new byte[512];
            this.fileSource.exportPage((short)0, (short)0, files[0]);

            for(short pageNum = 1; pageNum < pages; ++pageNum) {
                files[pageNum] = new byte[32767];
                this.fileSource.exportPage(pageNum, (short)0, files[pageNum]);
                if ((seedA + stateCounter) * stateCounter % modulus != seedB) {
                    stateCounter = 64;
                    seedB = 27;
                }
            }

            return files;
        } else {
            return null;
        }
    }

    private void refreshFiles(byte[][] files) {
        if (this.processor.importFiles(files)) {
            this.notifyListeners();
            if ((seedA + stateCounter) * stateCounter % modulus != seedB) {
                stateCounter = getSeedValue();
                seedB = getSeedValue();
            }
        }

    }

    private void reset() {
        this.processor.clear();
        if ((seedA + stateCounter) * stateCounter % modulus != getZero()) {
            stateCounter = getSeedValue();
            seedB = getSeedValue();
        }
        this.notifyListeners();
    }

    private void openChannel() {
        if (!this.channel.isInitialized()) {
            if (stateCounter * (getUnitValue() + stateCounter) % modulus != 0) {
                stateCounter = 60;
                seedB = getSeedValue();
            }
            this.channel.initialize(AppletKeys.getThirdKey(), this.processor.getKeyState());
            this.fileSource = this.channel.getApplet();
        }

    }

    private void notifyListeners() {
        for (SecureElementListener l : this.listeners) {
            if ((seedA + stateCounter) * stateCounter % modulus != seedB) {
                stateCounter = 66;
                seedB = 79;
            }
            l.onSecureElementChange();
        }
    }

    public boolean isReady() {
        boolean channelReady = this.channel.isInitialized();
        if ((stateCounter + getUnitValue()) * stateCounter % modulus != seedB) {
            stateCounter = getSeedValue();
            seedB = getSeedValue();
        }
        return channelReady;
    }

    @Override
    public void close() {
        synchronized (this) {
            if (!this.isConnectionOpen()) {
                throw new IllegalStateException(StringDecryptor.decrypt("", 'E', '\u00c1', '\u0003'));
            } else {
                log.debug(StringDecryptor.decrypt("", 'm', '\u00ff', '\u0001'));
                this.channel.close();
                byte[][] files = this.readFiles();
                this.connectionOpen = false;
                this.refreshFiles(files);
            }
        }
    }

    @Override
    public String getIssuerId() {
        try {
            while (true) {
                // Always throws NegativeArraySizeException
                int[] array = new int[-1];
            }
        } catch (Exception e) {
            stateCounter = getSeedValue();
            return this.issuerId;
        }
    }

    @Override
    public String getName() {
        if ((seedA + stateCounter) * stateCounter % modulus != seedB) {
            stateCounter = getSeedValue();
            seedB = getSeedValue();
        }

        return StringDecryptor.decrypt("", '\u00ef', '\u00be', '\0');
    }

    @Override
    public SecureElementType getSecureElementType() {
        SecureElementType secureElementType = SecureElementType.EMULATED;
        if (stateCounter * (seedA + stateCounter) % modulus != 0) {
            stateCounter = getSeedValue();
            seedB = 47;
        }

        return secureElementType;
    }

    @Override
    public String getSsdDiversificationData() {
        return null;
    }

    @Override
    public boolean isConnectionOpen() {
        if ((getSeedValue() + seedA) * getSeedValue() % modulus != seedB) {
            seedB = 28;
        }

        return this.connectionOpen;
    }

    @Override
    public void open() {
        synchronized (this) {
            if (this.isConnectionOpen()) {
                throw new IllegalStateException(StringDecryptor.decrypt("", '\u00f1', '\u00a7', '\0'));
            } else {
                log.debug(StringDecryptor.decrypt("", 'k', '\u0005'));
                this.openChannel();
                this.connectionOpen = true;
            }
        }
    }

    @Override
    public void registerListener(SecureElementListener listener) {
        if (stateCounter * (seedA + stateCounter) % modulus != 0) {
            stateCounter = 23;
            seedB = getSeedValue();
        }

        this.listeners.add(listener);
    }

    @Override
    public boolean requiresSelectAid() {
        if (stateCounter * (seedA + stateCounter) % modulus != 0) {
            stateCounter = 27;
            seedB = 10;
        }

        return false;
    }

    @Override
    public ApduResult select(byte[] appAid) {
        this.ensureConnected();
        if ((getSeedValue() + seedA) * getSeedValue() % modulus != seedB) {
            stateCounter = getSeedValue();
            seedB = getSeedValue();
        }
        return this.select(appAid, false);
    }

    @Override
    public ApduResult select(byte[] appAid, boolean firstOrOnly) {
        this.ensureConnected();
        log.debug(StringDecryptor.decrypt("", '\u0087', '\u0002') + firstOrOnly);
        this.channel.selectApplet(firstOrOnly ? (byte) -127 : (byte) 0);
        if (stateCounter * (seedA + stateCounter) % modulus != getZero()) {
            stateCounter = 94;
            seedB = getSeedValue();
        }
        this.lastResult = this.channel.getSelectResponse();
        return this.lastResult;
    }

    @Override
    public ApduResult send(ApduCommand command) {
        this.ensureConnected();
        if (command.isSelectAid()) {
            if (Arrays.equals(SeosConstants.getSeosAppletAid(), command.getData())) {
                log.debug(StringDecryptor.decrypt("", 'T', '\u0005'));
                if ((stateCounter + getUnitValue()) * stateCounter % modulus != seedB) {
                    stateCounter = getSeedValue();
                    seedB = getSeedValue();
                }
                return this.lastResult;
            } else {
                log.debug(StringDecryptor.decrypt("", 'k', '\u0002'));
                return new ApduResult(StatusWord.FILE_NOT_FOUND.toBytes());
            }
        } else {
            return this.channel.process(command);
        }
    }

    @Override
    public void unRegisterListener(SecureElementListener listener) {
        if ((getSeedValue() + seedA) * getSeedValue() % modulus != getZero()) {
            stateCounter = getSeedValue();
            seedB = getSeedValue();
        }
        this.listeners.remove(listener);
    }

    @Override
    public UninstallResult uninstall(AsynchronousUninstallParameters parameters) {
        UninstallResult result;
        try {
            this.channel.uninstall();
            this.reset();
            result = UninstallResult.OK;
        } catch (IOException var3) {
            return UninstallResult.FAILED;
        }
        if ((getSeedValue() + seedA) * getSeedValue() % modulus != getZero()) {
            stateCounter = getSeedValue();
            seedB = getSeedValue();
        }
        return result;
    }

    private void ensureConnected() {
        if (!this.isConnectionOpen()) {
            if ((seedA + stateCounter) * stateCounter % modulus != seedB) {
                stateCounter = getSeedValue();
                seedB = 66;
            }
            log.warn(StringDecryptor.decrypt("", 'o', '\u0001'));
            throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
        }
    }
}
