/*
 * Shows a bottom sheet for one workstation with its name, a pin or unpin action, and an unpair
 * action, all localized and uppercased. newInstance must supply the workstation, and the host must
 * set callback before any tap. onCreateView inflates the binding, and onActivityCreated then fills
 * it and wires the clicks. A pin tap calls hide on the callback, an unpair tap calls show, and
 * each then closes the sheet.
 */
package com.soldenix.common.ui.workstationDevice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bravora.android.sdk.api.models.response.WorkstationResponse
import com.soldenix.common.localization.LocalizedStrings
import app.ui.binding.WorkstationsSettingsSheetBinding
import app.devices.VisibilityListener
import java.util.Locale
import secureauth.android.token.R
import app.ui.sheet.ThemedBottomSheetFragment

class WorkstationSettingsBottomSheetFragment : ThemedBottomSheetFragment() {

    lateinit var binding: WorkstationsSettingsSheetBinding
    private lateinit var workstation: WorkstationResponse
    lateinit var callback: VisibilityListener

    private fun setUIStrings() {
        binding.titleText.text = workstation.name
        // A pinned workstation gets the unpin label, so the text names the action a tap would
        // take.
        binding.pinText.text = if (workstation.pinned) {
            LocalizedStrings.string(getString(R.string.workstations_settings_unpin)).uppercase(Locale.ROOT)
        } else LocalizedStrings.string(getString(R.string.workstations_settings_pin)).uppercase(Locale.ROOT)
        binding.unpairText.text = LocalizedStrings.string(getString(R.string.workstations_unpair_dialog_unpair)).uppercase(Locale.ROOT)
    }

    private fun onPinClicked(view: View) {
        callback.hide()
        dismiss()
    }

    private fun onUnpairClicked(view: View) {
        callback.show()
        dismiss()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUIStrings()
        binding.pinText.setOnClickListener { onPinClicked(it) }
        binding.unpairText.setOnClickListener { onUnpairClicked(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = WorkstationsSettingsSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Listeners are cleared through the inherited removeAllListeners each time the sheet pauses.
     */
    override fun onPause() {
        super.onPause()
        removeAllListeners()
    }

    companion object {
        val CLASS_NAME: String = WorkstationSettingsBottomSheetFragment::class.java.name

        fun newInstance(workstation: WorkstationResponse): WorkstationSettingsBottomSheetFragment {
            val fragment = WorkstationSettingsBottomSheetFragment()
            // The workstation is kept only in this field, which setUIStrings reads, so it must be
            // set before the view is created.
            fragment.workstation = workstation
            return fragment
        }
    }
}
