/*
 * Decides which statistics events may be reported, using a set of event names that a server can
 * update. Construction builds a device-specific URL and seeds the throttle from the set saved in
 * shared preferences, or from all EventType names if none is saved. It then starts a background
 * GET that, on success, replaces the throttle and saves its events for the next start.
 * isEventSupported reads whichever throttle is current, so its answers can change once the fetch
 * completes.
 */
package app.keys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import app.keys.Event.EventType;

import com.assaabloy.mobilekeys.api.internal.statistics.EventThrottle;
import com.assaabloy.mobilekeys.api.internal.util.SdkVersion;
import com.google.gson.Gson;

import logging.AsmClient;
import logging.LoggerFactory;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class EventThrottleLoader {

	private static final String EVENT_NAMES_PATH = "event-names";
	private static final AsmClient LOG = LoggerFactory.getLogger(EventThrottleLoader.class);
	private static final String CONFIG_KEY = "eventThrottleConfig";
	private final String baseUrl;
	private final SharedPreferences preferences;
	private final String applicationId;
	private EventThrottle throttle;

	public EventThrottleLoader(final Context context, final String applicationId, String baseUrl) {
		this.applicationId = applicationId;
		this.baseUrl = buildBaseUrl(baseUrl);
		this.preferences = PreferencesProvider.getPreferences(context);
		this.fetchThrottleConfig();

	}
	public EventThrottleLoader(final Context context, final String applicationId) {
		this.applicationId = applicationId;
		this.baseUrl = buildBaseUrl(ServerUrlResolver.resolve(context));
		this.preferences = PreferencesProvider.getPreferences(context);
		this.fetchThrottleConfig();

	}

	/**
	 * Runs from each constructor after baseUrl and preferences are set. When baseUrl is null no
	 * fetch starts and the seeded set stays in use.
	 */
	private void fetchThrottleConfig() {
		this.throttle = new EventThrottle(preferences.getStringSet(CONFIG_KEY, allEventNames()));
		if (baseUrl != null) {
			new EventThrottleLoader.ThrottleFetchTask().execute();
		}
	}

	/**
	 * For manufacturer Acme, model X1, release 13 and application id myApp this gives
	 * event-names/Acme/X1/13/, then the API version, then myApp/; the trailing slash is kept.
	 */
	private String buildDevicePath() {
		return EVENT_NAMES_PATH + "/" +
				Build.MANUFACTURER + "/" +
				Build.MODEL + "/" +
				Build.VERSION.RELEASE + "/" +
				SdkVersion.getApiVersion() + "/" +
				applicationId + "/";
	}

	/**
	 * BaseUrl must escape parts from DevicePath
	 */
	private String buildBaseUrl(String stateServerBaseUrl) {
		String devicePart = buildDevicePath();
		try {
			// The multi-argument URI constructor quotes characters that are not legal in a path,
			// so a model such as "X 1" becomes X%201. The query and fragment of the given URL are
			// dropped, and a port of -1 means no port.
			URL url = new URL(stateServerBaseUrl);
			// escape the path parts
			return new URI(url.getProtocol(), null, url.getHost(), url.getPort(), url.getPath() + buildDevicePath(), null, null).toURL().toExternalForm();
		} catch (MalformedURLException e) {
			// Returning null here disables the remote fetch.
			LOG.warn("Base url is invalid: {}", stateServerBaseUrl, e);
			return null;
		} catch (URISyntaxException e) {
			LOG.warn("Was not able to escape DevicePath: {}", devicePart, e);
			return null;
		}
	}

	private Set<String> allEventNames() {
		final HashSet<String> eventNames = new HashSet<>();
		for (EventType eventType : EventType.values()) {
			eventNames.add(eventType.getEventName());
		}
		return eventNames;
	}

	/**
	 * Compares the event name of the event's state against the current throttle's set.
	 */
	public boolean isEventSupported(Event event) {
		return throttle.getEvents().contains(event.getState().getEventName());
	}

	private class ThrottleFetchTask extends AsyncTask<Void, Void, Void> {
		@Override
		public Void doInBackground(Void... params) {
			HttpTransport httpTransport = new HttpTransport();
			try {
				HttpResponse httpResponse = httpTransport.sendWithBody(baseUrl, null, HttpClient.HttpMethod.GET);
				// On an unsuccessful response, or on a TransportException, the current throttle is
				// kept.
				if (httpResponse.isSuccessful()) {
					throttle = new Gson().fromJson(httpResponse.getBody(), EventThrottle.class);
					preferences.edit().putStringSet(CONFIG_KEY, throttle.getEvents()).apply();
				}
			} catch (TransportException e) {
				LOG.error("Could not get EventThrottle from server, falling back to previous one", e);
			}
			return null;
		}
	}
}
