package com.soldenix.common.ui.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.content.pm.PackageInfoCompat
import app.account.pairing.AccountHolder
import app.ui.binding.AboutActivityBinding
import app.util.lazyFactory
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseActivity
import secureauth.android.token.R

/**
 * Shows the app's version and build, the paired user and the privacy policy link.
 */
class AboutActivity : BaseActivity() {
    private val binding by lazyFactory { AboutActivityBinding.inflate(layoutInflater) }

    override var showFlavorTag: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews(binding.rootContainer)

        // Resource text goes through LocalizedStrings so that a downloaded translation replaces
        // it.
        setupToolbar(true, LocalizedStrings.string(getString(R.string.settings_about_acceptto)), true)

        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // With no versionName, the label shows alone.
        binding.textVersion.text = "${LocalizedStrings.string(getString(R.string.about_version))} ${packageInfo.versionName ?: ""}"
        // getLongVersionCode includes the major version code where the platform has one.
        binding.textBuild.text = PackageInfoCompat.getLongVersionCode(packageInfo).toString()
        // Blank when no account is open.
        binding.textUsername.text = AccountHolder.currentAccount()?.email ?: ""
        binding.textCopyright.text = LocalizedStrings.string(getString(R.string.start_copyright))

        binding.btnPrivacyPolicy.text = LocalizedStrings.string(getString(R.string.about_privacy_policy))
        binding.btnPrivacyPolicy.setOnClickListener {
            // The link itself is translatable, so a strings file can point to a language-specific
            // page.
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(LocalizedStrings.string(getString(R.string.pair_privacy_policy_url))))
            )
        }
    }
}
