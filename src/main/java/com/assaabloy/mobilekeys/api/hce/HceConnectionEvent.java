/*
 * Immutable event describing an NFC card emulation session: opened, closed with the platform's
 * deactivation reason, or carrying info derived from an APDU status word. Instances come only from
 * the three package-private factories. These fill unused fields with fixed placeholders: status -1
 * for opened and info events, and INFO_NO_INFO for opened and closed events. HceService builds
 * these events and posts them on the event bus.
 */
package com.assaabloy.mobilekeys.api.hce;

import com.assaabloy.seos.access.apdu.StatusWord;

public class HceConnectionEvent {

    /**
     * Package-private although the public getEventType returns it, so code outside the package can
     * hold the value but cannot name the type.
     */
    enum HceConnectionEventType {
        CONNECTION_OPENED,
        CONNECTION_CLOSED,
        CONNECTION_INFO;
    }

    /**
     * One constant for each recognised status word, plus INFO_NO_INFO for any status word left
     * unmapped.
     */
    public enum HceConnectionInfoType {
        INFO_NO_INFO,
        INFO_NO_ERROR,
        INFO_APPLET_SELECT_FAILED,
        INFO_BYTES_REMAINING,
        INFO_CLA_NOT_SUPPORTED,
        INFO_COMMAND_NOT_ALLOWED,
        INFO_CONDITIONS_NOT_SATISFIED,
        INFO_CORRECT_LENGTH,
        INFO_DATA_INVALID,
        INFO_SECURE_MESSAGING_DATA_INCORRECT,
        INFO_FILE_FULL,
        INFO_FILE_INVALID,
        INFO_FILE_NOT_FOUND,
        INFO_FUNCTION_NOT_SUPPORTED,
        INFO_INCORRECT_PARAMETERS_P1P2,
        INFO_INS_NOT_SUPPORTED,
        INFO_RECORD_NOT_FOUND,
        INFO_SECURITY_STATUS_NOT_SATISFIED,
        INFO_UNKNOWN,
        INFO_WRONG_DATA,
        INFO_WRONG_LENGTH,
        INFO_WRONG_PARAMETERS_P1P2;

        /**
         * Maps by identity comparison against the StatusWord constants, and any status word not
         * listed, including null, falls through to INFO_NO_INFO. Some names differ from the source
         * constant: SECURE_MESSAGING_INCORRECT gives INFO_SECURE_MESSAGING_DATA_INCORRECT, and
         * FUNC_NOT_SUPPORTED gives INFO_FUNCTION_NOT_SUPPORTED.
         */
        static HceConnectionInfoType fromStatusWord(StatusWord statusWord) {
            if (statusWord == StatusWord.NO_ERROR) {
                return INFO_NO_ERROR;
            } else if (statusWord == StatusWord.APPLET_SELECT_FAILED) {
                return INFO_APPLET_SELECT_FAILED;
            } else if (statusWord == StatusWord.BYTES_REMAINING) {
                return INFO_BYTES_REMAINING;
            } else if (statusWord == StatusWord.CLA_NOT_SUPPORTED) {
                return INFO_CLA_NOT_SUPPORTED;
            } else if (statusWord == StatusWord.COMMAND_NOT_ALLOWED) {
                return INFO_COMMAND_NOT_ALLOWED;
            } else if (statusWord == StatusWord.CONDITIONS_NOT_SATISFIED) {
                return INFO_CONDITIONS_NOT_SATISFIED;
            } else if (statusWord == StatusWord.CORRECT_LENGTH) {
                return INFO_CORRECT_LENGTH;
            } else if (statusWord == StatusWord.DATA_INVALID) {
                return INFO_DATA_INVALID;
            } else if (statusWord == StatusWord.SECURE_MESSAGING_INCORRECT) {
                return INFO_SECURE_MESSAGING_DATA_INCORRECT;
            } else if (statusWord == StatusWord.FILE_FULL) {
                return INFO_FILE_FULL;
            } else if (statusWord == StatusWord.FILE_INVALID) {
                return INFO_FILE_INVALID;
            } else if (statusWord == StatusWord.FILE_NOT_FOUND) {
                return INFO_FILE_NOT_FOUND;
            } else if (statusWord == StatusWord.FUNC_NOT_SUPPORTED) {
                return INFO_FUNCTION_NOT_SUPPORTED;
            } else if (statusWord == StatusWord.INCORRECT_P1P2) {
                return INFO_INCORRECT_PARAMETERS_P1P2;
            } else if (statusWord == StatusWord.INS_NOT_SUPPORTED) {
                return INFO_INS_NOT_SUPPORTED;
            } else if (statusWord == StatusWord.RECORD_NOT_FOUND) {
                return INFO_RECORD_NOT_FOUND;
            } else if (statusWord == StatusWord.SECURITY_STATUS_NOT_SATISFIED) {
                return INFO_SECURITY_STATUS_NOT_SATISFIED;
            } else if (statusWord == StatusWord.UNKNOWN) {
                return INFO_UNKNOWN;
            } else if (statusWord == StatusWord.WRONG_DATA) {
                return INFO_WRONG_DATA;
            } else if (statusWord == StatusWord.WRONG_LENGTH) {
                return INFO_WRONG_LENGTH;
            } else if (statusWord == StatusWord.WRONG_P1P2) {
                return INFO_WRONG_PARAMETERS_P1P2;
            } else {
                return INFO_NO_INFO;
            }
        }
    }

    private final HceConnectionEventType eventType;
    private final HceConnectionInfoType info;
    /**
     * Holds the reason passed to connectionClosed, and -1 for the other event types.
     */
    private final int status;

    private HceConnectionEvent(HceConnectionEventType eventType, int status, HceConnectionInfoType info) {
        this.eventType = eventType;
        this.status = status;
        this.info = info;
    }

    /**
     * The status is the reason value handed to onDeactivated, stored unchanged.
     */
    static HceConnectionEvent connectionClosed(int status) {
        return new HceConnectionEvent(HceConnectionEventType.CONNECTION_CLOSED, status, HceConnectionInfoType.INFO_NO_INFO);
    }

    static HceConnectionEvent connectionInfo(HceConnectionInfoType info) {
        // Info events carry no status, so -1 marks it as absent.
        return new HceConnectionEvent(HceConnectionEventType.CONNECTION_INFO, -1, info);
    }

    static HceConnectionEvent connectionOpened() {
        return new HceConnectionEvent(HceConnectionEventType.CONNECTION_OPENED, -1, HceConnectionInfoType.INFO_NO_INFO);
    }

    public HceConnectionEventType getEventType() {
        return eventType;
    }

    public HceConnectionInfoType getInfo() {
        return info;
    }

    public int getStatus() {
        return status;
    }
}
