/*
 * Builds a Status that pairs the given code with the text StatusCodes.describe returns for that
 * code.
 */
package wearable;

import com.google.android.gms.common.api.Status;

import datalayer.StatusCodes;

public final class StatusFactory {
    public static Status createStatus(int statusCode) {
        return new Status(statusCode, StatusCodes.describe(statusCode));
    }
}
