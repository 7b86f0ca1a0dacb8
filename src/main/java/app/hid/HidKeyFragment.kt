package app.hid

import android.annotation.SuppressLint
import android.os.Bundle
import app.ui.binding.CardSubtitleTitleBinding
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import com.assaabloy.mobilekeys.api.MobileKey
import com.soldenix.common.localization.LocalizedStrings
import secureauth.android.token.R

class HidKeyFragment : BaseFragment(R.layout.fragment_hid_key) {
    private var label: String? = null
    private var cardNumber: String? = null
    private var issuer: String? = null

    private val binding by viewBinding(CardSubtitleTitleBinding::bind)

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // These fields are filled only through fromMobileKey. A plain constructor leaves them
        // null.
        binding.titleText.text = "$cardNumber ($label)"
        binding.subtitleDateText.text = LocalizedStrings.string(getString(R.string.hid_key_acceptto_label))
        binding.subtitleDateText.text = LocalizedStrings.string(getString(R.string.hid_key_acceptto_label))
    }

    companion object {
        private val TAG = HidKeyFragment::class.java.name
        /**
         * The key's label, card number and issuer are copied onto the fragment before it is
         * attached.
         */
        fun fromMobileKey(mobileKey: MobileKey): HidKeyFragment {
            return HidKeyFragment().apply {
                label = mobileKey.label
                cardNumber = mobileKey.cardNumber
                issuer = mobileKey.issuer
            }
        }
    }
}
