/*
 * Biometric setup screen that only supplies its layout to BaseFragment, adding no behavior.
 */
package com.soldenix.common.ui.fido

import com.soldenix.common.ui.BaseFragment
import secureauth.android.token.R

class FidoSetBiometricsFragment : BaseFragment(R.layout.fragment_fido_set_biometrics)
