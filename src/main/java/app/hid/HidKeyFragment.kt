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
    // Kept in the arguments, so a fragment the system recreates shows the same key.
    private val label get() = arguments?.getString("label")
    private val cardNumber get() = arguments?.getString("cardNumber")
    private val issuer get() = arguments?.getString("issuer")

    private val binding by viewBinding(CardSubtitleTitleBinding::bind)

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // These values are filled only through fromMobileKey. A plain constructor leaves them
        // null.
        binding.titleText.text = "$cardNumber ($label)"
        binding.subtitleDateText.text = LocalizedStrings.string(getString(R.string.hid_key_acceptto_label))
        binding.subtitleDateText.text = LocalizedStrings.string(getString(R.string.hid_key_acceptto_label))
    }

    companion object {
        private val TAG = HidKeyFragment::class.java.name
        /**
         * The key's label, card number and issuer are put in the fragment's arguments before it is
         * attached.
         */
        fun fromMobileKey(mobileKey: MobileKey): HidKeyFragment {
            return HidKeyFragment().apply {
                arguments = Bundle().apply {
                    putString("label", mobileKey.label)
                    putString("cardNumber", mobileKey.cardNumber)
                    putString("issuer", mobileKey.issuer)
                }
            }
        }
    }
}
