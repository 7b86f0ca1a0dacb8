/*
 * Hosts TotpEditFragment to add or edit a TOTP entry and reports the outcome through the activity
 * result. An optional Totp comes in as the "param_totp" extra and goes to the fragment, where null
 * means a new entry. The fragment calls back onTotpResult, which saves through TotpManager and
 * finishes with RESULT_OK only inside the save callback. The toolbar's navigation button finishes
 * with RESULT_CANCELED.
 */
package com.soldenix.common.ui.totp

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.totp.TotpResultListener
import app.totp2.TotpManager
import app.util.LazyFactory
import app.ui.binding.EmptyActivityBinding
import com.soldenix.common.model.Totp
import com.soldenix.common.ui.BaseActivity
import com.google.android.material.appbar.MaterialToolbar
import secureauth.android.token.R

class TotpActivity : BaseActivity(), TotpResultListener {
    companion object {
        private val TAG = TotpActivity::class.java.name
    }

    private var totp: Totp? = null

    override var showFlavorTag = true

    private val binding by LazyFactory.create { EmptyActivityBinding.inflate(layoutInflater) }

    private fun onNavigationClick(view: View) {
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment)
            .commit()
    }

    override fun onTotpResult(totp: Totp) {
        TotpManager.instance.saveTotp(totp) {
            val intent = Intent()
            // The result Intent has no extras, so the caller only learns that the save completed.
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews(binding.content, binding.progressBar)
        setupToolbar(true, "", true)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { onNavigationClick(it) }
        intent.extras?.let {
            totp = it.getParcelable("param_totp")
        }

        showFragment(TotpEditFragment.newInstance(totp))
    }
}
