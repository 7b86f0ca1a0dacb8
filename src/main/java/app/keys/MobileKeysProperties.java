/*
 * Supplies device, platform and stored app properties through PropertiesApi, keeping persistent
 * values in one private SharedPreferences file. Construction first moves values out of two legacy
 * preference files into that file, unless the static migrationChecked flag is set. It then calls
 * initializeSecureElement, which switches on the FeatureFlags simulation flag when RootDetector
 * reports a rooted device. Stored values (per-host sync times, access token, invitation code,
 * checksum, migration flag) are written with commit, so each setter returns only after the write
 * finishes. Other getters query Build, the package manager or system services directly.
 */
package app.keys;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.assaabloy.mobilekeys.api.ble.BleSupportHelper;
import com.assaabloy.mobilekeys.api.hce.HceService;
import com.assaabloy.mobilekeys.api.internal.util.SdkVersion;
import com.assaabloy.mobilekeys.api.util.AndroidComponentUtil;

import logging.AsmClient;
import logging.LoggerFactory;

import java.io.File;
import java.util.UUID;

public class MobileKeysProperties implements PropertiesApi {

    /**
     * Name of the preferences file that every stored value in this class is read from and written
     * to.
     */
    public static final String PREFERENCES_NAME = "mobileKeysProperties";
    
    public static final String PROPERTIES_USES_HCE_KEY = "propertiesUsesHce";
    public static final String EMPTY = "";
    private static final String MIGRATION_NEEDED_KEY = "migrationNeeded";
    public static final String PROPERTIES_CHECKSUM_KEY = "propertiesChecksum";
    public static final String CHECKSUM_KEY = "checksum";
    public static final String GCM_TYPE = "GCM";
    public static final String ACCESS_TOKEN_KEY = "ACCESS_TOKEN";
	public static final String LAST_INVITATION_CODE_KEY = "lastInvitationCode";
    public static final String LAST_SYNC_TIME_KEY = "lastSyncTime";
    public static final String UNKNOWN_VALUE = "UNKNOWN";

    private static final AsmClient logger = LoggerFactory.getLogger(MobileKeysProperties.class);

	private final Context context;

	/**
	 * Set when the instance is created, so getElapsedTime measures milliseconds since
	 * construction.
	 */
	private long startTime = System.currentTimeMillis();

    public static SharedPreferences getPreferences(Context context) {

        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

    }

    private void deletePreferenceFile(String name) {
        // Preference files sit in a shared_prefs directory beside the app's files directory. A
        // failed delete is only logged, so migration carries on.
        String sharedPrefsFolder = context.getFilesDir().getParent() + File.separator + "shared_prefs";

        File oldPrefsFile = new File(sharedPrefsFolder, name + ".xml");

        if (oldPrefsFile.exists()) {
            if (!oldPrefsFile.delete()) {
                logger.warn("Failed to delete preference file: {}", oldPrefsFile.getAbsolutePath());
            }
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private String getSyncTimeKey(String hostId){;
        return hostId + "_" + LAST_SYNC_TIME_KEY;
    }

    private static boolean migrationChecked = false;

    private void migrateLegacyPreferences() {

        // A legacy file named after PROPERTIES_USES_HCE_KEY holds a boolean under the EMPTY key.
        // That value is copied into the main file, defaulting to false. The legacy file is then
        // cleared and its XML deleted, so this check finds nothing afterwards.
        if (context.getSharedPreferences(PROPERTIES_USES_HCE_KEY, Context.MODE_PRIVATE).contains(EMPTY)) {
            getPreferences()
                    .edit()
                    .putBoolean(EMPTY,
                            context.getSharedPreferences(PROPERTIES_USES_HCE_KEY, Context.MODE_PRIVATE).getBoolean(EMPTY, false))
                    .commit();

            // Clearing before deleting also empties the instance that getSharedPreferences keeps
            // in memory for this process, which removing the XML file alone would leave populated.
            context.getSharedPreferences(PROPERTIES_USES_HCE_KEY, Context.MODE_PRIVATE).edit()
                    .clear()
                    .commit();

            deletePreferenceFile(PROPERTIES_USES_HCE_KEY);
        }



        // Same migration for the legacy checksum file: the long under CHECKSUM_KEY is copied,
        // defaulting to -1, and then the old file is cleared and deleted.
        if (context.getSharedPreferences(PROPERTIES_CHECKSUM_KEY, Context.MODE_PRIVATE).contains(CHECKSUM_KEY)) {
            getPreferences()
                    .edit()
                    .putLong(CHECKSUM_KEY,
                            context.getSharedPreferences(PROPERTIES_CHECKSUM_KEY, Context.MODE_PRIVATE).getLong(CHECKSUM_KEY, -1))
                    .commit();

            context.getSharedPreferences(PROPERTIES_CHECKSUM_KEY, Context.MODE_PRIVATE).edit()
                    .clear()
                    .commit();

            deletePreferenceFile(PROPERTIES_CHECKSUM_KEY);
        }

    }

    public MobileKeysProperties(Context context) {

        this.context = context;
        // migrationChecked is static, so its value is shared by every instance in the process.
        // Migration runs before any other method of this instance reads the main file.
        if (!migrationChecked) {
            migrateLegacyPreferences();
        }
        // Runs on every construction but only changes state when simulation is off and the device
        // is detected as rooted.
        initializeSecureElement();

    }

	@Override
	public boolean isBleSupported() {
		return BleSupportHelper.supportsBle(context);
	}

    @Override
    public long getSyncTime(String hostId){
        // Keys are per host; for example, hostId "h1" reads "h1_lastSyncTime". A result of -1
        // means no sync time was stored for that host.
        return getPreferences().getLong(getSyncTimeKey(hostId), -1);
    }

    @Override
    public String generateAccessToken(){

        // Each call replaces the stored token with a new random UUID; getAccessToken returns null
        // until this has run once.
        String accessToken = UUID.randomUUID().toString();
        getPreferences()
                .edit()
                .putString(ACCESS_TOKEN_KEY, accessToken)
                .commit();

        return accessToken;

    }

	@Override
	public String getSdkVersion() {
		return SdkVersion.getApiVersion();
	}

	@Override
	public String getDeviceModel() {
		return Build.MODEL;
	}

    @Override
    public String getLastInvitationCode(){
        return getPreferences().getString(LAST_INVITATION_CODE_KEY, null);
    }

    @Override
	public boolean isHceEnabled() {
		return AndroidComponentUtil.isComponentEnabled(context, HceService.class);
	}

	public void addPreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
		getPreferences().registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
    public void setSyncTime(String hostId, long syncTime){
		getPreferences().edit().putLong(getSyncTimeKey(hostId), syncTime).commit();
	}

    @Override
    public boolean isMigrationNeeded() {

        return getPreferences().getBoolean(MIGRATION_NEEDED_KEY, false);

    }


    public void removePreferenceListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
		getPreferences().unregisterOnSharedPreferenceChangeListener(listener);	
	}

	@Override
	public String getOpenMobileApiVersion() {
		String version = UNKNOWN_VALUE;

		try {
			// If the Open Mobile API service package is not installed, the lookup throws and
			// UNKNOWN_VALUE is returned.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo("org.simalliance.openmobileapi.service", 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Nothing to do, just return unknown
		}

		return version;
	}

	@Override
	public long getElapsedTime() {
		return System.currentTimeMillis() - startTime;
	}

	@Override
	public String getSimOperatorName2() {
		TelephonyManager operator = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String code = operator.getSimOperatorName();

		// An operator name that is null or empty is reported as UNKNOWN_VALUE, so callers always
		// get a non-empty string.
		if (code == null || code.isEmpty()) {
			code = UNKNOWN_VALUE;
		}

		return code;
	}

    @Override
    public long getChecksum() {
        // -1 means no checksum was migrated or set.
        return getPreferences().getLong(CHECKSUM_KEY, -1);
    }

	@Override
	public void initializeSecureElement() {

        // Enabling is one-way here: a check on a non-rooted device never turns an enabled flag
        // off, and isSimulationEnabled reports this same flag.
        if (!FeatureFlags.enabled) {
            if (RootDetector.isDeviceRooted(context)) {
                FeatureFlags.enable();
            }
        }

	}

    @Override
    public String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }

    @Override
    public String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }


	@Override
	public String getAccessToken() {
        return getPreferences().getString(ACCESS_TOKEN_KEY, null);
	}

    @Override
    public void setChecksum(long newChecksum){
        getPreferences().edit().putLong(CHECKSUM_KEY, newChecksum).commit();
    }

	@Override
    public String getPushType() {
        return GCM_TYPE;
    }

    @Override
    public void setLastInvitationCode(String lastInvitationCode){
        getPreferences().edit().putString(LAST_INVITATION_CODE_KEY, lastInvitationCode).commit();

    }

    @Override
    public boolean hasNfcHceFeature() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
    }

    @Override
    public void setMigrationNeeded(boolean migrationNeeded) {

        getPreferences().edit().putBoolean(MIGRATION_NEEDED_KEY, migrationNeeded).commit();

    }

    @Override
    public boolean isNfcEnabled() {

        // Stays false when the device has no NFC service or no default adapter, so devices without
        // NFC report disabled instead of failing.
        boolean nfcEnabled = false;

        NfcManager nfcManager = (NfcManager)context.getSystemService(Context.NFC_SERVICE);

        if (nfcManager != null) {

            NfcAdapter adapter = nfcManager.getDefaultAdapter();

            if (adapter != null) {

                nfcEnabled = adapter.isEnabled();

            }

        }

        return nfcEnabled;
    }

    @Override
    public boolean isSimulationEnabled() {
        return FeatureFlags.enabled;
    }

}
