/*
 * Builds setup events whose state reflects the setup step. Each carries the HTTP status and, as
 * its status, either 0 or an internal error code name.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;

import java.util.AbstractMap;

public class SetupAkeEvent extends BaseEvent {

    private static final int MAX_STEP = 2;

    private static final String STATUS_KEY = "Status";
    private static final String HTTP_STATUS_KEY = "HTTP status";

    public SetupAkeEvent(int httpStatus, int step) {
        super(setupAkeState(step),
                new AbstractMap.SimpleEntry<String, Object>(HTTP_STATUS_KEY, httpStatus),
                new AbstractMap.SimpleEntry<String, Object>(STATUS_KEY, 0));
    }

    /**
     * A null internalErrorCode throws NullPointerException when name() is called.
     */
    public SetupAkeEvent(int httpStatus, int step, InternalErrorCode internalErrorCode) {
        super(setupAkeState(step),
                new AbstractMap.SimpleEntry<String, Object>(HTTP_STATUS_KEY, httpStatus),
                new AbstractMap.SimpleEntry<String, Object>(STATUS_KEY, internalErrorCode.name()));
    }

    /**
     * Steps above 2 map to SETUP_AKE_OVERFLOW. Any other step builds a name for State.fromName,
     * e.g. step 2 gives "SETUP_AKE_2".
     */
    private static State setupAkeState(int step) {
        return step > MAX_STEP ? State.SETUP_AKE_OVERFLOW : State.fromName("SETUP_AKE_" + step);
    }
}
