/*
 * Answers NFC reader APDUs through host card emulation by forwarding each one to a SeosApduSession
 * built from the keys API. The first APDU of a contact opens a session, reports an unlock and
 * posts an opened event; later APDUs reuse that session. Non-success status words and failures
 * become info events on the EventBus. Deactivation closes the session, posts a closed event and
 * schedules a readback.
 */
package com.assaabloy.mobilekeys.api.hce;

import android.annotation.TargetApi;
import android.nfc.cardemulation.HostApduService;
import android.os.Build;
import android.os.Bundle;

import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApi;
import com.assaabloy.mobilekeys.common.tools.HexUtils;
import com.assaabloy.seos.access.apdu.StatusWord;

import app.keys.EventBus;
import keys.MobileKeysImpl;
import app.keys.OpeningReporter;
import app.keys.SeosApduSession;
import app.keys.StatusWordException;

import logging.LoggerFactory;
import logging.AsmClient;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class HceService extends HostApduService
{
    private static final AsmClient LOGGER = LoggerFactory.getLogger(HceService.class);
	private SeosApduSession sessionHandler;
	private MobileKeys mobileKeys;

	private OpeningReporter eventReporter()
	{
		try
		{
			// The cast assumes the MobileKeysImpl implementation. If it fails, or mobileKeys is
			// null, reporting continues with a null sink instead of aborting the APDU.
			return new OpeningReporter(((MobileKeysImpl) mobileKeys).getEventSink());
		}
		catch (Exception e)
		{
			LOGGER.error("Failed to initialize event reporting", e);
			return new OpeningReporter(null);
		}
	}

	MobileKeys getMobileKeysApi()
    {
        try
        {
            // IllegalStateException from this lookup means the API has not been set up; callers
            // then get null and must handle it.
            MobileKeys mobileKeys = MobileKeysApi.getInstance().getMobileKeys();
            return mobileKeys;
        }
        catch (IllegalStateException ex)
        {
            LOGGER.error("The HceService attempted to reach the Mobile Keys SDK but it was uninitialized", ex);
            return null;
        }
    }

	@Override
	public void onCreate() {
		super.onCreate();
		mobileKeys = getMobileKeysApi();
		// The session is built even when mobileKeys is null; processCommandApdu repeats the lookup
		// on each APDU until it succeeds.
		sessionHandler = new SeosApduSession(mobileKeys);
		LOGGER.debug("======== HCE session Created ========");
	}

    @Override
    public void onDeactivated(int reason) {
        LOGGER.debug("Closing reader session, reason: " + reason);
        try
        {
            // Only an open session produces a closed event and a readback, so a deactivation with
            // no APDU exchanged posts nothing.
            if (sessionHandler.hasOpenSession())
            {
                LOGGER.debug("Closing session");
                sessionHandler.closeSession();
                onSessionClosed(reason);
                // Any exception in this sequence is caught and logged, so the service keeps
                // running for the next contact.
                mobileKeys.scheduleReadback();
                LOGGER.debug("Closed session");
            }
        }
        catch (Exception ex) {
            LOGGER.error("Failed to close session", ex);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		sessionHandler.closeSession();
        LOGGER.debug("======== HCE session Destroyed ========");
	}

    void onSessionClosed(int reason) {
        EventBus eventBus = EventBus.getInstance(getApplicationContext());
        eventBus.post(HceConnectionEvent.connectionClosed(reason), HceConnectionEvent.class);
    }

    void onSessionInfo(StatusWord statusWord) {
        EventBus eventBus = EventBus.getInstance(getApplicationContext());
        HceConnectionEvent.HceConnectionInfoType info = HceConnectionEvent.HceConnectionInfoType.fromStatusWord(statusWord);
        eventBus.post(HceConnectionEvent.connectionInfo(info), HceConnectionEvent.class);
    }

    void onSessionOpened() {
        EventBus eventBus = EventBus.getInstance(getApplicationContext());
        eventBus.post(HceConnectionEvent.connectionOpened(), HceConnectionEvent.class);
    }

	@Override
	public byte[] processCommandApdu(byte[] apdu, Bundle extras) {
		if (mobileKeys == null) {
			// Locking on the service lets only one caller at a time repeat the lookup.
			synchronized (this) {
				mobileKeys = getMobileKeysApi();
				if (mobileKeys == null) {
					// Without the API the APDU is left unhandled, and the reader is told that the
					// file was not found.
					notifyUnhandled();
					return StatusWord.FILE_NOT_FOUND.toBytes();
				}
			}
		}

		long started = System.currentTimeMillis();
		LOGGER.debug("Received apdu: " + HexUtils.toHex(apdu));
		try
		{
			if (!sessionHandler.hasOpenSession())
			{
				sessionHandler.openSession();
				// Runs only when a session opens, so one unlock is reported per contact rather
				// than per APDU.
				eventReporter().reportUnlock();
                onSessionOpened();
			}
			SeosApduSession.ApduResponse response = sessionHandler.processApdu(apdu);
            // Success responses post nothing. Any other status word is posted as info, and the
            // response still goes back to the reader.
            if (response.getStatusWord() != StatusWord.NO_ERROR) {
                onSessionInfo(response.getStatusWord());
            }
			LOGGER.debug("Response delivered in {} ms.", (System.currentTimeMillis() - started));
			return response.getResponseBytes();
		}
		catch (StatusWordException e) {
			LOGGER.error("Process command APDU failed", e);
			onSessionInfo(e.getStatusWord());
			// The exception's own status word is returned, so the reader sees the specific error.
			return e.getStatusWord().toBytes();
		}
		catch (Exception e)
		{
			LOGGER.error("Process command APDU failed", e);
			// Unexpected failures are reported as UNKNOWN info, but the reader is answered with
			// FILE_NOT_FOUND.
			onSessionInfo(StatusWord.UNKNOWN);
			return StatusWord.FILE_NOT_FOUND.toBytes();
		}
	}
}
