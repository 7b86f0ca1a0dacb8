package app.keys;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.apdu.SeosApduFactory;
import com.assaabloy.seos.access.apdu.StatusWord;
import com.assaabloy.seos.access.util.SeosConstants;

import logging.AsmClient;
import logging.LoggerFactory;

import lombok.SneakyThrows;

public class SeosApduSession
{
    private static final AsmClient log = LoggerFactory.getLogger(SeosApduSession.class);

    private ReaderSession readerSession;
    private final MobileKeys mobileKeys;

    public SeosApduSession(MobileKeys mobileKeys)
    {
        this.mobileKeys = mobileKeys;
    }

    public void openSession() throws StatusWordException
    {
        try
        {
            if (readerSession == null)
            {
                log.debug("openSeosSession()");
                readerSession = mobileKeys.openReaderSession();
            }
        }
        catch(MobileKeysException e)
        {
            throw new StatusWordException("Failed to open reader APDU session", e, StatusWord.UNKNOWN);
        }
        catch(RuntimeException e)
        {
            throw new StatusWordException("Runtime exception, failed to open reader APDU session", e, StatusWord.UNKNOWN);
        }

    }

    public void closeSession()
    {
        if (readerSession != null)
        {
            log.debug("closeSeosSession()");
            readerSession.close();
            readerSession = null;
        }
    }

    @SneakyThrows
    public Response2 processApdu(byte[] apdu)
    {
        log.debug("Received apdu: " + HexUtils.toHex(apdu));

        if (readerSession == null)
        {
            throw new StatusWordException("No valid Seos session", StatusWord.FILE_NOT_FOUND);
        }

        try
        {
            ApduCommand apduCommand = ApduCommand.parse(apdu);
            ApduResult resultApdu;

            if (apduCommand.isSelectAid())
            {
                byte[] aid = apduCommand.getData();
                if (ApduUtils.isSeosSelect(aid))
                {
                    ApduCommand sapduCommand = SeosApduFactory.selectAidCommand(SeosConstants.getSeosAppletAid());
                    ApduResult aduResult = transmit(sapduCommand);

                    if (aduResult.status() == StatusWord.NO_ERROR)
                    {
                        resultApdu = ApduUtils.wrapApdu(aid);
                    }
                    else
                    {
                        resultApdu = aduResult;
                    }

                }
                else
                {
                    log.warn("Select with invalid AID: {}, not in the Seos HCE AID range", HexUtils.toHex(aid));
                    return new Response2(StatusWord.FILE_NOT_FOUND.toBytes(), StatusWord.FILE_NOT_FOUND);
                }
            }
            else
            {
                resultApdu = transmit(apduCommand);
            }

            String resultStr = resultApdu.toHexString();
            log.debug("Response: {}", resultStr);
            return new Response2(HexUtils.toBytes(resultStr), resultApdu.status());
        }
        catch (RuntimeException exception)
        {
            log.error("Failed to process command: {}", HexUtils.toHex(apdu), exception);
        }

        return new Response2(StatusWord.WRONG_LENGTH.toBytes(), StatusWord.WRONG_LENGTH);
    }

    private ApduResult transmit(ApduCommand apduCommand)
    {
        return readerSession.process(apduCommand);
    }

    public void requestReadback() {
        mobileKeys.scheduleReadback();
    }

    public boolean hasOpenSession()
    {
        return readerSession != null && readerSession.isSessionOpen();
    }

    public static class Response2 {
        private byte[] data;
        private StatusWord status;

        public Response2(byte[] data, StatusWord status) {
            this.data = data;
            this.status = status;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public StatusWord getStatus() {
            return status;
        }

        public void setStatus(StatusWord status) {
            this.status = status;
        }
    }

}
