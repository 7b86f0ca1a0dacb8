/*
 * Used after a successful confirmation: takes the directions PairFactorNavigator supplies and
 * navigates the fragment's NavController there, with the same body as DialogOkHandler.
 */
package com.soldenix.common.ui.pair.phone

import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import app.ui.helpers.NavigationUtils

internal class NavigationHandler(
    private val fragment: ConfirmPhoneFragment
) : (NavDirections) -> Unit {
    override fun invoke(directions: NavDirections) {
        NavigationUtils.navigate(fragment.findNavController(), directions)
    }
}
