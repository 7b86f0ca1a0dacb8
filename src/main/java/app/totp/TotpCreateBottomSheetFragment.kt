/*
 * Bottom sheet offering two ways to add a TOTP entry: scanning a QR code or entering the details
 * manually. onCreateView inflates the binding, and onViewCreated fills in the localized strings
 * and wires the two buttons. Each button starts its activity and then dismisses the sheet.
 */
package app.totp

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.tools.qr.QrCodeType
import com.soldenix.common.ui.qrcode.SmartQRCodeActivity
import com.soldenix.common.ui.totp.TotpActivity
import com.google.android.material.snackbar.Snackbar
import app.ui.binding.TotpCreateBinding
import secureauth.android.token.R
import app.ui.sheet.ThemedBottomSheetFragment

class TotpCreateBottomSheetFragment : ThemedBottomSheetFragment() {
    private var binding: TotpCreateBinding? = null
    private var snackbar: Snackbar? = null

    /**
     * Throws if called before onCreateView has set the binding.
     */
    private fun getBinding(): TotpCreateBinding {
        return binding!!
    }

    companion object Factory {
        private val TAG = TotpCreateBottomSheetFragment::class.java.name
        fun newInstance(): TotpCreateBottomSheetFragment {
            return TotpCreateBottomSheetFragment()
        }

        /**
         * Extensions declared in the companion are in scope inside the class, so the click
         * listeners can call them on this fragment.
         */
        private fun TotpCreateBottomSheetFragment.onQrCodeClicked(view: View) {
            // launch the QR scanner
            val qrCodeActivityIntent = Intent(activity, SmartQRCodeActivity::class.java)
            qrCodeActivityIntent.putExtra("ARG_QR_CODE_TYPE", QrCodeType.TOTP)
            // The scanner is started with request code 1 and QR type TOTP, so its result comes
            // back under that code.
            startActivityForResult(qrCodeActivityIntent, 1)
            dismissSheet()
        }

        private fun TotpCreateBottomSheetFragment.onManualEntryClicked(view: View) {
            // open the activity to enter the information manually
            val totpResultIntent = Intent(context, TotpActivity::class.java)
            startActivity(totpResultIntent)
            dismissSheet()
        }
    }

    private fun setUIStrings() {
        getBinding().apply {
            title.text = LocalizedStrings.string(getString(R.string.totp_add_totp_title))
            description.text = LocalizedStrings.string(getString(R.string.totp_add_totp_description))
            scanWithQrCode.text = LocalizedStrings.string(getString(R.string.totp_scan_with_qr_code))
            enterManually.text = LocalizedStrings.string(getString(R.string.totp_enter_manually))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = TotpCreateBinding.inflate(inflater, container, false)
        return getBinding().root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the sheet only if it is still showing at destroy time.
        if (isVisible) dismissSheet()
    }

    override fun onPause() {
        super.onPause()
        // Dismisses any snackbar when the sheet leaves the foreground.
        snackbar?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUIStrings()
        getBinding().scanWithQrCode.setOnClickListener { onQrCodeClicked(it) }
        getBinding().enterManually.setOnClickListener { onManualEntryClicked(it) }
    }
}
