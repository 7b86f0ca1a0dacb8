/*
 * Hosts the guide by placing one GuideFragment in the activity's container, with night mode forced
 * off and the toolbar set up first. On recreation the fragment already attached under the
 * "javaClass" tag is reused rather than created again.
 */
package com.soldenix.common.ui.guide

import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import app.ui.binding.EmptyActivityBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import secureauth.android.token.R
import app.util.unsafeLazy

class GuideActivity : BaseActivity() {
    override var showFlavorTag = true
    override var preventFetchingLocationFromBase = true

    private val binding: EmptyActivityBinding by unsafeLazy { EmptyActivityBinding.inflate(layoutInflater) }

    private fun showFragment(fragment: Fragment) {
        // The tag used here is the one onCreate looks up, so a restored fragment is found again
        // and not added twice; the progress bar is hidden once the fragment is committed.
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment, "javaClass").commit()
        showProgressBar(false)
    }

    /**
     * Back moves the guide pager one page left while it is past page 0; on page 0 the default back
     * handling runs and leaves the screen.
     */
    override fun onBackPressed() {
        (supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? GuideFragment)?.let {
            if (it.binding.viewPagerGuide.currentItem > 0) {
                it.binding.viewPagerGuide.currentItem--
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // For this screen night mode is disabled
        delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_NO

        setContentView(binding.root)
        initViews(binding.content, binding.progressBar)
        setupToolbar(false, LocalizedStrings.string(getString(R.string.guide_screen_title)), false)

        (supportFragmentManager.findFragmentByTag("javaClass") as GuideFragment?
            ?: GuideFragment.create()).also { showFragment(it) }
    }
}
