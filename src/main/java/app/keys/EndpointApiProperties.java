/*
 * Collects application, push, device, endpoint and secure-element details into one map keyed by
 * EndpointApiProperty, with every value stored as a string. buildProperties pulls its inputs from
 * an EndpointContext and delegates to buildAllProperties, which creates a TreeMap and runs the put
 * helpers in a fixed order. The helpers write disjoint keys, so changing their order does not
 * change the result. The TreeMap makes iteration follow key order rather than insertion order.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;

import java.util.Map;
import java.util.TreeMap;

public final class EndpointApiProperties {
	private EndpointApiProperties() {
	}

	/**
	 * The varargs properties may be omitted, which gives an empty array; only PUSH_ID entries
	 * among them are used.
	 */
	public static Map<EndpointApiProperty, String> buildProperties(EndpointContext endpointContext, ApplicationProperty... properties) {
		return buildAllProperties(
				endpointContext.getEndpointInfo(),
				endpointContext.getMobileKeysProperties(),
				endpointContext.getApiConfiguration(),
				endpointContext.getSecureElementApi(),
				properties);
	}

	/**
	 * Copies the value of each PUSH_ID application property; when there are several, the last one
	 * wins. A null array adds nothing and other keys are ignored.
	 */
	private static void putPushId(final ApplicationProperty[] properties, final Map<EndpointApiProperty, String> propertiesData) {
		if (properties != null) {
			for (ApplicationProperty prop : properties) {
				if (ApplicationProperty.Key.PUSH_ID == prop.key()) {
					propertiesData.put(EndpointApiProperty.PUSH_ID, prop.value());
				}
			}
		}
	}

	/**
	 * secureElementApi is dereferenced without a null check, so a null argument throws
	 * NullPointerException; the type is stored as the result of name().
	 */
	private static void putSecureElementInfo(final SecureElementApi secureElementApi, final Map<EndpointApiProperty, String> propertiesData) {
		propertiesData.put(EndpointApiProperty.SECURE_ELEMENT_TYPE, secureElementApi.getSecureElementType().name());
		propertiesData.put(EndpointApiProperty.SSD_DIVERSIFICATION_DATA, secureElementApi.getVersion());
		propertiesData.put(EndpointApiProperty.SECURE_ELEMENT_ISSUER_ID, secureElementApi.getAppletId());
	}

	/**
	 * A null endpoint leaves every endpoint key out of the map instead of failing.
	 */
	private static void putEndpointInfo(final EndpointInfo endpoint, final Map<EndpointApiProperty, String> propertiesData) {
		if (endpoint != null) {
			// Algorithms are sent as their numeric ids in decimal text, so an id of 2 becomes "2".
			propertiesData.put(EndpointApiProperty.HASH_ALG, String.valueOf(endpoint.getHashAlgorithm().algorithmId()));
			propertiesData.put(EndpointApiProperty.ENC_ALG, String.valueOf(endpoint.getEncryptionAlgorithm().algorithmId()));
			propertiesData.put(EndpointApiProperty.FILE_SYSTEM_SIZE, endpoint.getAllocatedFileSystemSize());
			propertiesData.put(EndpointApiProperty.SEOS_VERSION, endpoint.getEndpointAppVersion());
			propertiesData.put(EndpointApiProperty.TOOLS_VERSION, endpoint.getToolsVersion());
			propertiesData.put(EndpointApiProperty.FILE_SYSTEM_VERSION, endpoint.getFileSystemVersion());
			propertiesData.put(EndpointApiProperty.SNMP_BUFFER_SIZE, endpoint.getSnmpBufferSize());
			// The SNMP engine id and username are sent only while the endpoint is not yet
			// personalized.
			if (!endpoint.isPersonalized()) {
				propertiesData.put(EndpointApiProperty.SNMP_ENGINE_ID, endpoint.getEngineId());
				propertiesData.put(EndpointApiProperty.SNMP_USERNAME, endpoint.getUsername());
			}
			// An endpoint id of "0" is treated like a missing id and leaves ENDPOINT_ID unset.
			if (endpoint.getEndpointId() != null && !endpoint.getEndpointId().equals("0")) {
				propertiesData.put(EndpointApiProperty.ENDPOINT_ID, endpoint.getEndpointId());
			}
		}
	}

	/**
	 * apiConfiguration, mobileKeysProperties and secureElementApi are dereferenced unconditionally
	 * and must not be null; endpoint and properties may be null.
	 */
	public static Map<EndpointApiProperty, String> buildAllProperties(final EndpointInfo endpoint,
																	  final MobileKeysProperties mobileKeysProperties,
																	  final ApiConfiguration apiConfiguration,
																	  final SecureElementApi secureElementApi,
																	  final ApplicationProperty[] properties) {
		// The TreeMap sorts entries by key; null values returned by the getters are stored as they
		// are.
		final Map<EndpointApiProperty, String> allPropertiesData = new TreeMap<EndpointApiProperty, String>();

		putApplicationInfo(apiConfiguration, allPropertiesData);
		putPushId(properties, allPropertiesData);
		putDeviceInfo(mobileKeysProperties, allPropertiesData);
		putEndpointInfo(endpoint, allPropertiesData);
		putSecureElementInfo(secureElementApi, allPropertiesData);
		return allPropertiesData;
	}

	private static void putApplicationInfo(final ApiConfiguration apiConfiguration, final Map<EndpointApiProperty, String> propertiesData) {
		propertiesData.put(EndpointApiProperty.APPLICATION_VERSION, apiConfiguration.applicationDescription());
		propertiesData.put(EndpointApiProperty.APPLICATION_ID, apiConfiguration.applicationId());
	}

	private static void putDeviceInfo(final MobileKeysProperties mobileKeysProperties, final Map<EndpointApiProperty, String> propertiesData) {
		propertiesData.put(EndpointApiProperty.OS_VERSION, mobileKeysProperties.getOsVersion());
		propertiesData.put(EndpointApiProperty.PUSH_PROVIDER, mobileKeysProperties.getPushType());
		// Boolean capabilities are stored as the text "true" or "false".
		propertiesData.put(EndpointApiProperty.BLE_CAPABILITY, Boolean.toString(mobileKeysProperties.isBleSupported()));
		propertiesData.put(EndpointApiProperty.HCE_CAPABILITY, Boolean.toString(mobileKeysProperties.hasNfcHceFeature()));
		// NFC capability is always reported as "false", whatever the inputs are.
		propertiesData.put(EndpointApiProperty.NFC_CAPABILITY, Boolean.toString(false));
		propertiesData.put(EndpointApiProperty.OPEN_MOBILE_API, mobileKeysProperties.getOpenMobileApiVersion());
		propertiesData.put(EndpointApiProperty.DEVICE_MANUFACTURER, mobileKeysProperties.getDeviceManufacturer());
		propertiesData.put(EndpointApiProperty.DEVICE_MODEL, mobileKeysProperties.getDeviceModel());
		propertiesData.put(EndpointApiProperty.SIM_OPERATOR, mobileKeysProperties.getSimOperatorName2());
		propertiesData.put(EndpointApiProperty.ROOT_DETECTED, Boolean.toString(mobileKeysProperties.isSimulationEnabled()));
		propertiesData.put(EndpointApiProperty.MOBILE_SDK_VERSION, mobileKeysProperties.getSdkVersion());
		propertiesData.put(EndpointApiProperty.ACCESS_TOKEN, mobileKeysProperties.getAccessToken());
	}
}
