/*
 * Shows a bottom sheet with two unpair actions and reports the user's choice to the UnpairListener
 * given to setListener. newInstance puts a flag in the arguments that hides the plain unpair
 * button. The full-unpair text is shown only outside demo mode, once an I/O-thread count of stored
 * TOTP entries returns, and only if that count is positive or FIDO is both enabled and activated.
 * Each click dismisses the sheet before calling the listener.
 */
package app.zenmelor

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.account.pairing.AccountHolder
import app.ui.binding.UnpairBottomSheetBinding
import app.ui.sheet.ThemedBottomSheetFragment
import com.soldenix.common.database.TotpStore
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.localization.LocalizedStrings
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import prefs.AppPrefs
import secureauth.android.token.R

class UnpairBottomSheetDialogFragment : ThemedBottomSheetFragment() {
    private var binding: UnpairBottomSheetBinding? = null
    private var listener: UnpairListener? = null

    /**
     * Non-null accessor that throws if it is read before onCreateView assigns binding.
     */
    private val requireBinding: UnpairBottomSheetBinding
        get() = binding!!

    /**
     * The listener may be null, and clicks then dismiss the sheet without reporting anything.
     */
    fun setListener(listener: UnpairListener?) {
        this.listener = listener
    }

    private fun setUIStrings() {
        requireBinding.apply {
            textTitle.text = LocalizedStrings.string(getString(R.string.settings_dialog_unpair))
            textDescription.text =
                LocalizedStrings.string(getString(R.string.settings_dialog_are_you_sure_you_want_to_unpair_your_device_you_will_no_longer_be_able_to_use_it_for_it_sme_authentication))
            btnUnpair.text = LocalizedStrings.string(getString(R.string.settings_bottom_sheet_btn_unpair))
            textFullUnpair.text = LocalizedStrings.string(getString(R.string.settings_dialog_unpair_and_delete_all_data))
        }
    }

    /**
     * In demo mode the plain button reports a full unpair through onUnpairConfirmed, and otherwise
     * it reports onUnpairDeviceOnly.
     */
    private fun onUnpairClicked() {
        dismissSheet()
        if (isDemoModeEnabled()) {
            listener?.onUnpairConfirmed()
        } else {
            listener?.onUnpairDeviceOnly()
        }
    }

    /**
     * Always reports onUnpairConfirmed, whether or not demo mode is on.
     */
    private fun onUnpairAllClicked() {
        dismissSheet()
        listener?.onUnpairConfirmed()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false for attachToParent leaves attaching the returned root to the fragment
        // framework.
        binding = UnpairBottomSheetBinding.inflate(inflater, container, false)
        return requireBinding.getRoot()
    }

    override fun onPause() {
        super.onPause()
        removeAllListeners()
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUIStrings()
        // The count runs on an I/O thread and arrives on the main thread, where the view can be
        // changed. For example, with a count of 0 outside demo mode and FIDO enabled but not
        // activated, the text is GONE.
        TotpStore.countTotps()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe { count: Int ->
                // Full unpair is offered outside demo mode when codes are stored or FIDO is in use
                requireBinding.textFullUnpair.visibility =
                    if (!isDemoModeEnabled() && (count > 0 || (AccountHolder.currentAccount()
                            ?.userSettings?.isEnableFido == true && AppPrefs.instance.isFidoActivated))
                    ) View.VISIBLE else View.GONE
            }
        // If the arguments or the key are missing this defaults to false, so the button stays
        // visible and clickable.
        if (arguments?.getBoolean("hide_unpair_option") ?: false) {
            requireBinding.btnUnpair.visibility = View.GONE
        } else {
            requireBinding.btnUnpair.setOnClickListener { v: View? -> onUnpairClicked() }
        }
        requireBinding.textFullUnpair.setOnClickListener { v: View? -> onUnpairAllClicked() }
    }

    companion object {
        private val TAG = UnpairBottomSheetDialogFragment::class.java.name
        fun newInstance(hideUnpairOption: Boolean): UnpairBottomSheetDialogFragment {
            val fragment = UnpairBottomSheetDialogFragment()
            val args = Bundle()
            args.putBoolean("hide_unpair_option", hideUnpairOption)
            fragment.arguments = args
            return fragment
        }
    }
}
