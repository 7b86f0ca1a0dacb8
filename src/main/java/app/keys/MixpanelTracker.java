/*
 * Forwards SDK events, device details and access-point status codes to a Mixpanel instance tied to
 * a per-install identifier. Construction builds the throttle loader, the Mixpanel instance and the
 * install id, sends the device properties once, and then builds the SecurityConfig that
 * trackWithStatus consults. trackEvent filters events through EventThrottleLoader, increments
 * profile counters from numeric attributes and enriches the event's own attribute map before
 * sending it under the state's name. Property names come from StringDecoder.decode.
 */
package app.keys;

import android.content.Context;
import android.content.SharedPreferences;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class MixpanelTracker implements EventListener {

	private final DeviceProperties properties;
	private final String apiToken;

	private final MixpanelAPI mixpanel;
	private final EventThrottleLoader eventThrottleLoader;
	private final NetworkMonitor networkMonitor;
	private final SecurityConfig securityConfig;
	private static String mixpanelToken = "";
	private static String distinctIdKey = "";
	private static String eventNameKey = "";
	private static String countKey = "";
	private static String appVersionKey = "";
	private static String libraryKey = "";
	private static String deviceIdKey = "";
	private static String platformKey = "";
	private static String sdkVersionKey = "";
    public static String manufacturerKey = "";

	private static final AsmClient logger = LoggerFactory.getLogger(MixpanelTracker.class);

	static {
		mixpanelToken = StringDecoder.decode(mixpanelToken, (char) 131, (char) 3);

		distinctIdKey = StringDecoder.decode(distinctIdKey, (char) 1, (char) 79, (char) 0);
		eventNameKey = StringDecoder.decode(eventNameKey, (char) 120, (char) 67, (char) 1);
		countKey = StringDecoder.decode(countKey, (char) 212, (char) 4);
		appVersionKey = StringDecoder.decode(appVersionKey, (char) 214, (char) 5);
		libraryKey = StringDecoder.decode(libraryKey, (char) 239, (char) 65, (char) 3);
		deviceIdKey = StringDecoder.decode(deviceIdKey, (char) 49, (char) 1);
		platformKey = StringDecoder.decode(platformKey, (char) 235, (char) 234, (char) 1);
		sdkVersionKey = StringDecoder.decode(sdkVersionKey, (char) 199, (char) 5);
		manufacturerKey = StringDecoder.decode(manufacturerKey, (char) 237, (char) 3);
	}

	public MixpanelTracker(final Context context, final DeviceProperties properties, final NetworkMonitor networkMonitor, final String apiToken) {
		this.properties = properties;
		this.apiToken = apiToken;
		this.networkMonitor = networkMonitor;

		this.eventThrottleLoader = new EventThrottleLoader(context, apiToken);

		// The Mixpanel instance must exist before trackDeviceInfo runs, since that call sends
		// through it. properties and apiToken are assigned above for the same reason.
		mixpanel = initMixpanel(context);
		trackDeviceInfo();
		// Assigned last, so trackWithStatus must not run until construction has finished.
		securityConfig = new SecurityConfig(buildDeviceId(properties), MobileKeysProperties.getPreferences(context));
	}

	private MixpanelAPI initMixpanel(Context context) {
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, StringDecoder.decode("", (char) 167, (char) 3));
		// The same id is handed both to the people API and to the instance.
		String installId = getOrCreateInstallId(context);
		mixpanel.getPeople().i(installId);
		mixpanel.E(installId);
		return mixpanel;

	}

	/**
	 * A null accessPointId skips the access-point entries, but the second property is set on the
	 * profile and in props in every case.
	 */
	private void putCommonProperties(String accessPointId, Map<String, Object> props) {
		if (accessPointId != null) {
			mixpanel.getPeople().b(StringDecoder.decode("", (char) 42, (char) 3), accessPointId);
			props.put(StringDecoder.decode("", (char) 1, (char) 99, (char) 3), accessPointId);
		}
		mixpanel.getPeople().b(StringDecoder.decode("", (char) 206, (char) 4), "");
		props.put(StringDecoder.decode("", (char) 33, (char) 79, (char) 3), "");
	}

	/**
	 * Joins manufacturer, model, OS version and SDK version in that order. The same string feeds
	 * the device property and SecurityConfig.
	 */
	private String buildDeviceId(DeviceProperties properties) {
		StringBuilder builder = new StringBuilder();
		builder.append(properties.getDeviceManufacturer());
		builder.append("");
		builder.append(properties.getDeviceModel());
		builder.append("");
		builder.append(properties.getOsVersion());
		builder.append("");
		builder.append(properties.getSdkVersion());
		return builder.toString();
	}

	/**
	 * Reads a stored install id from private preferences. On first run it generates a random UUID
	 * and writes it with commit, which blocks until the value is stored, so later launches reuse
	 * the id until app data is cleared.
	 */
	private String getOrCreateInstallId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(StringDecoder.decode("", (char) 184, (char) 3), Context.MODE_PRIVATE);
		String installId = preferences.getString(StringDecoder.decode("", (char) 165, (char) 17, (char) 1), null);
		if (installId == null) {
			installId = UUID.randomUUID().toString();
			preferences.edit().putString(StringDecoder.decode("", (char) 223, (char) 1), installId).commit();
		}
		return installId;
	}

	@Override
	public void trackPayload(String accessPointId) {
		Map<String, Object> props = new HashMap<String, Object>();
		putCommonProperties(accessPointId, props);
		mixpanel.O(props);
	}

	@Override
	public void trackDeviceInfo() {
		Map<String, Object> props = new HashMap<String, Object>();
		props.put(StringDecoder.decode("", (char) 84, (char) 18, (char) 1), apiToken);
		props.put(StringDecoder.decode("", (char) 76, (char) 2), properties.getSdkVersion());
		props.put(StringDecoder.decode("", (char) 40, (char) 4), buildDeviceId(properties));
		props.put(StringDecoder.decode("", (char) 191, (char) 5), properties.isSimulationEnabled());
		mixpanel.O(props);
	}

	@Override
	public void trackEvent(Event event) {
		// Events the throttle loader rejects are dropped without any call to Mixpanel.
		if (eventThrottleLoader.isEventSupported(event)) {
			Map<String, ? extends Number> numericAttributes = event.getNumericAttributes();
			if (!numericAttributes.isEmpty()) {
				mixpanel.getPeople().increment(numericAttributes);
			}
			Map<String, Object> attributes = event.getAttributes();
			// Writes into the map the event returned, so the event itself gains these entries.
			// toHours truncates, e.g. 5,400,000 ms elapsed becomes 1 hour.
			attributes.put(StringDecoder.decode("", (char) 142, (char) 228, (char) 0), TimeUnit.MILLISECONDS.toHours(properties.getElapsedTime()));
			attributes.put(StringDecoder.decode("", (char) 51, (char) 3), networkMonitor.getNetworkType());
			logger.debug(StringDecoder.decode("", (char) 28, (char) 64, (char) 0), event.getState());
			mixpanel.trackMap(event.getState().getName(), attributes);
		}
	}

	@Override
	public void trackWithStatus(String accessPointId, int statusCode) {
		Map<String, Object> props = new HashMap<String, Object>();
		putCommonProperties(accessPointId, props);
		mixpanel.getPeople().b(StringDecoder.decode("", (char) 190, (char) 107, (char) 2), statusCode);
		mixpanel.O(props);

		// The status event re-enters trackEvent, so it is still subject to the throttle check.
		if (securityConfig.shouldReportStatus(statusCode)) {
			trackEvent(new StatusEvent(statusCode));
		}
	}

	@Override
    public void trackState(Event.State state) {
        mixpanel.R(state.getName());
    }
}
