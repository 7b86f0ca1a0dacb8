package com.soldenix.common.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.account.SdkFacade
import app.ui.binding.SplashBinding
import app.util.LazyFactory
import com.bravora.android.sdk.api.errors.ItsMeError
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.isLocationTrackingEnabled
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import com.soldenix.common.ui.guide.GuideActivity
import com.soldenix.common.ui.start.StartActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import prefs.AppPrefs
import secureauth.android.token.R

class SplashActivity : BaseActivity() {

	override var showFlavorTag = false
	override var preventFetchingLocationFromBase = true
	private val binding by LazyFactory.create { SplashBinding.inflate(layoutInflater) }
	private var lockActivity = false

	/**
	 * Passes the pairing UID from the intent on when it differs from the primary account's one
	 */
	private fun handlePairingIntent() {
		val pairingUId = intent.getStringExtra(PARAM_PAIRING_UID) ?: return
		if (isLocationTrackingEnabled() && pairingUId.isNotBlank()) {
			val prevAcc = SdkFacade.primaryAccount
			// A null primary account also counts as a mismatch, so the unpair call runs.
			if (prevAcc?.pairingUId != pairingUId) {
				SdkFacade.unpairAccount(pairingUId)
			}
		}
	}

	private fun setupCopyright() {
		if ( isDemoModeEnabled() ) {
			binding.textCopyright.text = getString(R.string.jpmc_copyright_text)
			binding.textViewVersion.text =
				getString(R.string.jpmc_version_text, "25.1.21")
		}
		else {
			binding.textCopyright.text = LocalizedStrings.string(getString(R.string.start_copyright))
		}

	}

	private fun navigateToGuide() {
		val intent = Intent(this@SplashActivity, GuideActivity::class.java)
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
		startActivity(intent)
		finish()
	}

	private fun scheduleStart() {
		lifecycleScope.launch {
			delay(MANUAL_SPLASH_DELAY_MILLIS)
			// The 400 ms wait can outlive the foreground. If the user has left, nothing starts
			// here, and the next onResume schedules a new attempt.
			if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
				val intent = Intent(this@SplashActivity, StartActivity::class.java)
				startActivity(intent)
				finish()
				overridePendingTransition(R.anim.no_animation, R.anim.no_animation)
			}
		}
	}

	/**
	 * Left empty so the splash does not react to a missing connection.
	 */
	override fun onErrorNoInternet(error: ItsMeError) { }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Set before setContentView so the lazily inflated binding uses this theme. The light
		// theme needs both demo mode and the theme_light resource.
		setTheme(
			if ( isDemoModeEnabled() && resources.getBoolean(R.bool.theme_light) )
				R.style.LightTheme
			else R.style.DarkTheme
		)
		setContentView(binding.root)
		initViews(binding.container)
		setupCopyright()
		intent.extras?.run {
			lockActivity = getBoolean(ARG_LOCK_ACTIVITY, false)
		}
		// Saved state overrides the intent's lock flag. Pairing runs only on a fresh launch, so a
		// recreation does not repeat it.
		if (savedInstanceState != null) {
			lockActivity = savedInstanceState.getBoolean(STATE_FORCE_LOCK, false)
		} else {
			handlePairingIntent()
		}
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		// Replaces the stored intent so handlePairingIntent reads the new extras.
		setIntent(intent)
		handlePairingIntent()
	}

	override fun onResume() {
		super.onResume()
		// Location tracking forces the start screen. For example, with shouldShowGuide true and
		// tracking on, the guide is skipped.
		if ((!AppPrefs.userSettings.shouldForceShowGuide()
			&& !AppPrefs.shouldShowGuide) || isLocationTrackingEnabled()) {
			scheduleStart()
		} else {
			navigateToGuide()
		}
	}

	override fun onSaveInstanceState(outState: Bundle, outPersistentState: PersistableBundle) {
		outState.putBoolean(STATE_FORCE_LOCK, lockActivity)
		super.onSaveInstanceState(outState, outPersistentState)
	}

	companion object {
		private val CLASS_NAME = SplashActivity::class.java.name
		private const val PARAM_PAIRING_UID = "PARAM_PAIRING_UID"
		private const val ARG_LOCK_ACTIVITY = "ARG_LOCK_ACTIVITY"
		private const val STATE_FORCE_LOCK = "STATE_FORCE_LOCK"
		private const val MANUAL_SPLASH_DELAY_MILLIS = 400L
	}
}
