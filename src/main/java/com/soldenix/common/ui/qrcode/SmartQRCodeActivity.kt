package com.soldenix.common.ui.qrcode

import android.os.Bundle
import app.ui.binding.EmptyActivityBinding
import app.util.LazyFactory
import com.soldenix.common.tools.qr.QrCodeType
import com.soldenix.common.ui.BaseActivity
import secureauth.android.token.R

/**
 * Hosts a [SmartQRCodeFragment] for screens that scan one code and wait for the result: adding a
 * TOTP or a workstation. The code type to look for comes in the ARG_QR_CODE_TYPE extra; the
 * result carries the handled type's ordinal in RESULT_QRCODE_TYPE.
 */
class SmartQRCodeActivity : BaseActivity() {

    private val binding by LazyFactory.create { EmptyActivityBinding.inflate(layoutInflater) }

    override var showFlavorTag = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews(layoutRoot = binding.content, progressLoading = binding.progressBar)
        // Only on a fresh start. After recreation the fragment manager restores the scanner with
        // its state, and a replace here would discard that state and start over.
        if (savedInstanceState == null) {
            // If the extra is missing or is not a QrCodeType, the scan falls back to a smart scan.
            val type = intent.getSerializableExtra(SmartQRCodeFragment.ARG_QR_CODE_TYPE) as? QrCodeType
                ?: QrCodeType.SMART_SCAN
            val fragment = SmartQRCodeFragment.newInstance(qrCodeType = type)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment, SmartQRCodeFragment::class.java.name)
                .commitNowAllowingStateLoss()
        }
    }
}
