/*
 * Hosts the FIDO screens in a navigation host and picks a light or dark theme from whether FIDO is
 * already activated. Intent extras can open the flow straight on the authenticator list or on the
 * success screen instead of the graph's start destination. The back press is ignored only while
 * the success destination is current, and no-internet errors get no reaction here.
 */
package com.soldenix.common.ui.fido

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import com.bravora.android.sdk.api.errors.ItsMeError
import app.ui.binding.FidoActivityBinding
import com.soldenix.common.ui.BaseActivity
import com.soldenix.common.ui.viewbinding.viewBinding
import app.ui.helpers.navigateTo
import prefs.AppPrefs
import secureauth.android.token.R

class FidoActivity : BaseActivity() {

	companion object {
		const val ARG_SHOW_SUCCESS_SCREEN_AS_ROOT = "ARG_SHOW_SUCCESS_SCREEN_AS_ROOT"
		const val ARG_SHOW_AUTHENTICATOR_SCREEN_AS_ROOT = "ARG_SHOW_AUTHENTICATOR_SCREEN_AS_ROOT"
	}

	override var showFlavorTag = true

	private val binding by viewBinding(FidoActivityBinding::inflate)

	/**
	 * The body is empty, so a no-internet error causes nothing in this activity.
	 */
	override fun onErrorNoInternet(error: ItsMeError) {}

	override fun onBackPressed(){
		val navController = findNavController(R.id.fg_nav_controller)
		val currentFragment = navController.currentDestination
		// Back navigation is disabled on the success screen
		if (currentFragment?.id == R.id.fidoSuccessFragment){
			return
		} else {
			super.onBackPressed()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// The theme is set before super.onCreate and setContentView, so the inflated views use it.
		if (AppPrefs.isFidoActivated) {
			setTheme(R.style.LightTheme)
		} else {
			setTheme(R.style.DarkTheme)
		}
		super.onCreate(savedInstanceState)
		setContentView(binding.root)
		initViews(binding.contentLayout, binding.progressLoading)

		// If extras are null or the key is missing, the comparison with true fails and neither
		// branch runs. The authenticator flag is checked first, so it wins when both flags are
		// set.
		if (intent.extras?.getBoolean(ARG_SHOW_AUTHENTICATOR_SCREEN_AS_ROOT) == true){
			// Popping up to the home fragment inclusively removes it from the back stack, so the
			// authenticator list becomes the root and back leaves the activity.
			val navOptions = NavOptions.Builder()
				.setPopUpTo(R.id.fidoHomeFragment, true)
				.build()
			findNavController(R.id.fg_nav_controller).navigateTo(R.id.fidoAuthenticatorsFragment, navOptions = navOptions)
		}else if (intent.extras?.getBoolean(ARG_SHOW_SUCCESS_SCREEN_AS_ROOT) == true){
			// The flag travels under a plain string key, so its spelling must match what the
			// success destination reads.
			val args = bundleOf("ARG_KILL_ACTIVITY_ON_SUCCESS" to true)
			findNavController(R.id.fg_nav_controller).navigateTo(R.id.fidoSuccessFragment, args)
		}
	}
}
