/*
 * Hosts the passcode flow: it reads launch flags from the intent extras, sets up the toolbar, and
 * shows one PasscodeFragment in a mode picked from those flags and from whether a passcode is
 * stored. The fragment reports back through the PasscodeCallbacks methods, which this class turns
 * into a result code and a result intent that echoes the MFA extras it was started with. Fast-lock
 * launches force unlock mode, turn off the biometrics prompt and set the AppPrefs fast-lock flag,
 * which is cleared and replaced by opening MainActivity once unlocked.
 */
package com.soldenix.common.ui.lock

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import callbacks.PasscodeCallbacks
import com.bravora.android.sdk.api.models.response.auditLog.AuditLogResponse
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import com.soldenix.common.ui.MainActivity
import com.google.android.material.appbar.MaterialToolbar
import app.ui.binding.PasscodeBinding
import prefs.AppPrefs
import secureauth.android.token.R
import app.utils.ShortcutManager

class PasscodeActivity : BaseActivity(), PasscodeCallbacks {
    // Overriding showFlavorTag from BaseActivity()
    override var showFlavorTag: Boolean = true

    /**
     * Lazy, so the binding is inflated on first access in onCreate, once layoutInflater is
     * available.
     */
    private val binding by lazy {
        PasscodeBinding.inflate(layoutInflater)
    }
    /**
     * These defaults apply when the activity is started without extras.
     */
    private var fastLock: Boolean = false
    private var hideToolbar: Boolean = false
    private var removePasscode: Boolean = false
    private var unlockPasscode: Boolean = false
    private var changePasscode: Boolean = false
    private var passcodeLength: Int? = null
    private var showBiometricsPrompt: Boolean = true
    private var showEnableFingerprintDialog: Boolean = false
    private var showSkipButton: Boolean = false
    private var disableOnBackPressed = false

    /**
     * Gets the application [Bundle] and extracts the required values.
     *
     * Additionally, inflates the view binding object, initializes any view components,
     * and performs [showFragment] to display the passcode fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        initViews(binding.layout, binding.progressLoading)

        intent.extras?.let { bundle ->
            fastLock = bundle.getBoolean("ARG_FAST_LOCK", false)
            hideToolbar = bundle.getBoolean("ARG_HIDE_TOOLBAR", false)
            removePasscode = bundle.getBoolean("ARG_REMOVE_PASSCODE", false)
            unlockPasscode = bundle.getBoolean("ARG_UNLOCK_PASSCODE", false)
            changePasscode = bundle.getBoolean("ARG_CHANGE_PASSCODE", false)
            // getInt with no default returns 0 when the key is missing, and showPasscodeFragment
            // treats 0 as no length.
            passcodeLength = bundle.getInt("PASSCODE_LENGTH")
            showBiometricsPrompt = bundle.getBoolean("ARG_SHOW_BIOMETRICS_PROMPT", true)
            showEnableFingerprintDialog = bundle.getBoolean("ARG_SHOW_ENABLE_FINGERPRINT_DIALOG", false)
            showSkipButton = bundle.getBoolean("ARG_SHOW_SKIP_BTN", false)
            disableOnBackPressed = bundle.getBoolean("ARG_DISABLE_ON_BACK_PRESSED", false)
        }

        // Fast lock overrides the caller's flags, so the later choice below lands on UNLOCK
        // whenever a passcode is stored.
        if (fastLock) {
            AppPrefs.setFastLock(true)

            // App shortcuts need API level 25 (N_MR1) or higher.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // Enable app shortcut
                ShortcutManager.enableShortcut(this, "ENABLE_MFA_FOR_90_SEC_ID")
            }

            Toast.makeText(
                this, LocalizedStrings.string(getString(R.string.app_name)) + " " +
                    LocalizedStrings.string(getString(R.string.passcode_app_is_locked)), Toast.LENGTH_SHORT
            ).show()
            showBiometricsPrompt = false
            unlockPasscode = true
        }

        if (unlockPasscode || hideToolbar) {
            setupToolbar(false, LocalizedStrings.string(getString(R.string.passcode_screen_title)), true)
        } else {
            setupToolbar(true, LocalizedStrings.string(getString(R.string.passcode_screen_title)), true)
        }

        // Navigation finishes without setting a result, so the caller receives the default
        // RESULT_CANCELED.
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        val passcodePreference = AppPrefs.passcode
        // With no stored passcode, CREATE is always shown whatever flags were passed, using the
        // requested length.
        if (passcodePreference.isNullOrBlank()) {
            showPasscodeFragment(PasscodeFragment.PasscodeType.CREATE, passcodeLength)
        } else {
            // The first set flag wins, in the order remove, unlock, change; if none is set, no
            // fragment is shown.
            when {
                removePasscode -> showPasscodeFragment(PasscodeFragment.PasscodeType.REMOVE)
                unlockPasscode -> showPasscodeFragment(PasscodeFragment.PasscodeType.UNLOCK)
                changePasscode -> showPasscodeFragment(PasscodeFragment.PasscodeType.CHANGE, passcodeLength)
            }
        }
    }

    /**
     * Replaces the content of this activity with the fragment provided.
     */
    private fun showFragment(fragment: Fragment) {
        // replace keeps only one passcode fragment in the container at a time.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit()
    }

    /**
     * Opens [MainActivity]
     *
     */
    private fun openMainActivity() {
        var intent = Intent(this, MainActivity::class.java)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        startActivity(intent)
        finish()
    }

    /**
     * Shows an instance of [PasscodeFragment].
     */
    private fun showPasscodeFragment(
        passcodeType: PasscodeFragment.PasscodeType,
        length: Int? = null,
    ) {
        // A non-positive length, including the 0 from a missing extra, becomes null; for example,
        // 6 passes through while 0 or -1 becomes null.
        val passcodeLength = when {
            length == null || length <= 0 -> null
            else -> length
        }

        showFragment(
            PasscodeFragment.create(
                passcodeType = passcodeType,
                passcodeLength = passcodeLength,
                showUseBiometricsPromptOnCreate = showBiometricsPrompt,
                showEnableFingerprintDialog = showEnableFingerprintDialog,
                showSkipBtn = showSkipButton,
            )
        )
    }

    /**
     * In fast lock mode the flag is cleared and MainActivity is opened; otherwise RESULT_OK is
     * returned to the caller.
     */
    override fun onUnlocked() {
        if (fastLock) {
            AppPrefs.setFastLock(false)
            openMainActivity()
        } else {
            setResult(RESULT_OK, buildResultIntent())
            supportFinishAfterTransition()
        }
    }

    override fun onPasscodeRemoved() {
        setResult(RESULT_OK, buildResultIntent())
        finish()
    }

    override fun onSkipRequested() {
        // Skipping returns RESULT_CANCELED with an empty intent, so no MFA extras are echoed.
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    override fun onPasscodeCompleted() {
        setResult(RESULT_OK, buildResultIntent())
        finish()
    }

    /**
     * When disabled, back presses are ignored and the activity stays open.
     */
    override fun onBackPressed() {
        // Disable back button clicks if specified so Passcode screen stays up, on top of app.
        if (disableOnBackPressed) {
            return
        }
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    /**
     * Both MFA extras are copied into the result only when both were supplied; if either one is
     * missing, an empty intent is returned.
     */
    private fun buildResultIntent(): Intent {
        val intent = Intent()
        this.intent.extras?.let {
            val auditLogMfaResponse: AuditLogResponse? =
                it.getParcelable("ARG_AUDIT_LOG_MFA_RESPONSE")

            val basicMfaIntent: BasicDashboardIntent.Mfa? =
                it.getParcelable("ARG_BASIC_MFA_INTENT")

            if (auditLogMfaResponse == null) return intent

            if (basicMfaIntent == null) return intent

            intent.putExtra("ARG_AUDIT_LOG_MFA_RESPONSE", auditLogMfaResponse)
            intent.putExtra("ARG_BASIC_MFA_INTENT", basicMfaIntent)
        }

        return intent
    }

    companion object {
        private val className = PasscodeActivity::class.java.name
    }
}
