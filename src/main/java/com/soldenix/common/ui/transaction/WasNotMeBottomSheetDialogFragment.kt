/*
 * Bottom sheet that offers two choices and reports the pick through a callback, true for block and
 * false for deny only. The callback sits in a plain field set by newInstance or setResultCallback,
 * not in arguments, so a fragment that the system recreates starts without one, and its clicks
 * then report nothing. onCreateView inflates the binding, and onViewCreated, which depends on it,
 * sets the texts and click listeners.
 */
package com.soldenix.common.ui.transaction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.WasNotMeSheetBinding
import app.ui.sheet.ThemedBottomSheetFragment
import com.soldenix.common.localization.LocalizedStrings
import secureauth.android.token.R

class WasNotMeBottomSheetDialogFragment : ThemedBottomSheetFragment() {

    /**
     * Set in onCreateView; any read before that throws, because the property is lateinit.
     */
    private lateinit var viewBinding: WasNotMeSheetBinding
    private var resultCallback: ((Boolean) -> Unit)? = null

    companion object {
        private val TAG = WasNotMeBottomSheetDialogFragment::class.java.name
        val tag: String
            get() = TAG

        fun newInstance(callback: (Boolean) -> Unit): WasNotMeBottomSheetDialogFragment {
            return WasNotMeBottomSheetDialogFragment().apply {
                setResultCallback(callback)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinding = WasNotMeSheetBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    /**
     * The sheet closes whenever the fragment pauses, and this path never invokes the callback.
     */
    override fun onPause() {
        super.onPause()
        dismissSheet()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewBinding.tvTitle.text =
            LocalizedStrings.string(getString(R.string.mfa_deny_option_title))
        viewBinding.tvSubtitle.text =
            LocalizedStrings.string(getString(R.string.mfa_block_description))

        viewBinding.textBlock.text =
            LocalizedStrings.string(getString(R.string.mfa_block))
        viewBinding.textBlock.setOnClickListener(::onBlockClicked)
        viewBinding.textDeny.text =
            LocalizedStrings.string(getString(R.string.mfa_deny_only))
        viewBinding.textDeny.setOnClickListener(::onDenyOnlyClicked)
    }

    private fun onBlockClicked(view: View) {
        // Dismissal is requested before the callback runs, for both choices.
        dismissSheet()
        resultCallback?.invoke(true)
    }

    private fun onDenyOnlyClicked(view: View) {
        dismissSheet()
        resultCallback?.invoke(false)
    }

    fun setResultCallback(callback: ((Boolean) -> Unit)?) {
        resultCallback = callback
    }

}
