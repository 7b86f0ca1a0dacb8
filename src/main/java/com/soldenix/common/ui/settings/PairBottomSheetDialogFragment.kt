/*
 * Shows a bottom sheet offering two ways to pair, by QR code or by URL, and reports the choice
 * through a listener. newInstance sets the listener before the sheet is shown. Each click
 * dismisses the sheet first and then calls the matching listener method.
 */
package com.soldenix.common.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.binding.BottomSheetPairBinding
import app.ui.sheet.ThemedBottomSheetFragment
import com.soldenix.common.localization.LocalizedStrings
import secureauth.android.token.R
import java.util.Locale

class PairBottomSheetDialogFragment : ThemedBottomSheetFragment() {

	private lateinit var viewBinding: BottomSheetPairBinding
	/**
	 * Nullable, so on a sheet with no listener set, a click only dismisses it.
	 */
	private var listener: PairBottomSheetListener? = null

	fun setListener(listener: PairBottomSheetListener?) {
		this.listener = listener
	}

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		viewBinding = BottomSheetPairBinding.inflate(inflater, container, false)
		return viewBinding.root
	}

	override fun onPause() {
		super.onPause()
		// The sheet closes whenever its host pauses, for example when the app goes to the
		// background.
		dismiss()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		with(viewBinding) {
			tvTitle.text = LocalizedStrings.string(getString(R.string.settings_bottom_sheet_title))
			// Only the QR label is upper-cased. Locale.ROOT keeps the result the same whatever the
			// device locale is.
			textPairQR.text = LocalizedStrings.string(getString(R.string.settings_bottom_sheet_pair_qr)).uppercase(Locale.ROOT)
			textPairQR.setOnClickListener {
				dismissSheet()
				listener?.onPairQrCode()
			}
			textPairURL.text = LocalizedStrings.string(getString(R.string.settings_bottom_sheet_pair_url))
			textPairURL.setOnClickListener {
				dismissSheet()
				listener?.onPairUrl()
			}
		}
	}

	interface PairBottomSheetListener {
		fun onPairQrCode()
		fun onPairUrl()
	}

	companion object {
		private val CLASS_NAME = PairBottomSheetDialogFragment::class.java.name
		fun newInstance(callback: PairBottomSheetListener) = PairBottomSheetDialogFragment().apply {
			setListener(callback)
		}
	}
}
