/*
 * Defines the SDK's internal error codes and converts into and out of them. HTTP status codes and
 * Seos status words map into internal codes, and toSdkErrorCode maps internal codes onto the
 * public MobileKeysApiErrorCode values. Each conversion falls back to a default instead of
 * failing, so unmapped input still yields a code.
 */
package com.assaabloy.mobilekeys.api.internal;

import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.seos.access.apdu.StatusWord;

import java.net.HttpURLConnection;

public enum InternalErrorCode {
  SECURE_ELEMENT_ERROR,
  SECURE_ELEMENT_NOT_SELECTED,
  SECURE_ELEMENT_NOT_PRESENT,
  DATA_STORAGE_DECRYPTION_FAILED,
  DATA_STORAGE_ENCRYPTION_FAILED,
  ENDPOINT_ERROR,
  ENDPOINT_NOT_SETUP,
  ENDPOINT_PERMISSION_DENIED,
  SERVER_COMMUNICATION_FAILED,
  SDK_BUSY,
  API_SESSION_CLOSED,
  API_KEY_SESSION_ACTIVE,
  DEVICE_NOT_ELIGIBLE,
  DEVICE_API_INCOMPATIBLE,
  DEVICE_SETUP_FAILED_RETRY,
  DEVICE_SETUP_FAILED,
  UNKNOWN_INVITATION_CODE,
  INVALID_APPLICATION,
  INTERNAL_ERROR,
  UNKNOWN_ERROR;

  /**
   * Delegates with INTERNAL_ERROR as the fallback, so every status except 410 becomes
   * INTERNAL_ERROR.
   */
  public static InternalErrorCode fromStatusCode(int statusCode) {
    return fromStatusCode(statusCode, INTERNAL_ERROR);
  }

  /**
   * A null word, or any word other than the three access-refusal statuses, is reported as a secure
   * element failure.
   */
  public static InternalErrorCode fromStatusWord(StatusWord w) {
    if (w != null) {
      switch (w) {
        case SECURITY_STATUS_NOT_SATISFIED:
        case CONDITIONS_NOT_SATISFIED:
        case COMMAND_NOT_ALLOWED:
          return ENDPOINT_PERMISSION_DENIED;
        default:
          break;
      }
    }
    return SECURE_ELEMENT_ERROR;
  }

  /**
   * Starts from INTERNAL_ERROR and overrides it only for the listed cases; for example
   * SECURE_ELEMENT_ERROR or UNKNOWN_ERROR reach the default branch and come out as INTERNAL_ERROR.
   * A null code throws NullPointerException at the switch.
   */
  public static MobileKeysApiErrorCode toSdkErrorCode(InternalErrorCode code) {
    MobileKeysApiErrorCode err = MobileKeysApiErrorCode.INTERNAL_ERROR;
    switch (code) {
      case DEVICE_SETUP_FAILED:
      case INVALID_APPLICATION:
        err = MobileKeysApiErrorCode.DEVICE_SETUP_FAILED;
        break;
      case UNKNOWN_INVITATION_CODE:
        err = MobileKeysApiErrorCode.INVALID_INVITATION_CODE;
        break;
      case DEVICE_NOT_ELIGIBLE:
        err = MobileKeysApiErrorCode.DEVICE_NOT_ELIGIBLE;
        break;
      case DEVICE_API_INCOMPATIBLE:
        err = MobileKeysApiErrorCode.SDK_INCOMPATIBLE;
        break;
      // A retryable setup failure and a communication failure are both reported to callers as the
      // server being unreachable.
      case DEVICE_SETUP_FAILED_RETRY:
      case SERVER_COMMUNICATION_FAILED:
        err = MobileKeysApiErrorCode.SERVER_UNREACHABLE;
        break;
      case SDK_BUSY:
        err = MobileKeysApiErrorCode.SDK_BUSY;
        break;
      case ENDPOINT_NOT_SETUP:
        err = MobileKeysApiErrorCode.ENDPOINT_NOT_SETUP;
        break;
      default:
        break;
    }
    return err;
  }

  /**
   * HTTP 410 (Gone) is the only status mapped here; for example 404 returns defaultErrorCode
   * unchanged.
   */
  public static InternalErrorCode fromStatusCode(int statusCode, InternalErrorCode defaultErrorCode) {
    switch (statusCode) {
    case HttpURLConnection.HTTP_GONE:
      return DEVICE_API_INCOMPATIBLE;
    default:
      return defaultErrorCode;
    }
  }
}
