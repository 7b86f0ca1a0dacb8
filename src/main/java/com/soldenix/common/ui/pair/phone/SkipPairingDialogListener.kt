/*
 * When the skip-pairing dialog is confirmed, asks PairFactorNavigator for the next step, which
 * DialogOkHandler then navigates to from the fragment.
 */
package com.soldenix.common.ui.pair.phone

import app.ui.listeners.DialogClickListener
import app.pair.oob.PairFactorNavigator

class SkipPairingDialogListener(
    private val fragment: ConfirmPhoneFragment
) : DialogClickListener {
    override fun clickOk() {
        PairFactorNavigator.navigateNext(fragment.requireActivity(), DialogOkHandler(fragment))
    }
}
