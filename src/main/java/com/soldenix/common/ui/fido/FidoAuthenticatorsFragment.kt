/*
 * Shows the FIDO authenticators found on the device, lets the user tap one to start registering it
 * or drag rows to reorder them, and then moves on to PIN or biometric setup. onActivityCreated
 * builds the adapter first and then starts discovery, whose callback refills the shared list and
 * refreshes that adapter. Row taps toggle selection and call register, and the Next button checks
 * that at least one row is selected. The selection state on that same list decides which setup
 * screen comes next.
 */
package com.soldenix.common.ui.fido

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.core.AccepttoFIDO
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator
import app.ui.binding.FidoPickerBinding as FragmentFidoAuthenticatorsBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.model.FidoAuthenticator
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.adapters.FidoAuthenticatorsAdapter
import com.soldenix.common.ui.viewbinding.fragmentViewBinding
import app.ui.helpers.navigateTo
import app.ui.helpers.navigateWithDirections
import secureauth.android.token.R
import app.utils.FidoAuthHelper
import prefs.AppPrefs

class FidoAuthenticatorsFragment:
	BaseFragment(R.layout.fragment_fido_authenticators) {

	private val binding by fragmentViewBinding(FragmentFidoAuthenticatorsBinding::bind)

	/**
	 * setAdapter passes this list object to the adapter, and the other methods change it in place
	 * with clear, add and sort instead of assigning a new list.
	 */
	private var authenticators: MutableList<FidoAuthenticator> = ArrayList()

	private fun fetchFidoAuthenticators(){
		// If the fragment is not attached to an activity, discovery is skipped and the progress
		// bar is never shown.
		val context = activity ?: return
		showProgressBar(true)

		AccepttoFIDO.discover(context, object: UAFCallback<ArrayList<AccepttoFIDOAuthenticator>> {
			@SuppressLint("NotifyDataSetChanged")
			override fun onResponse(response: ArrayList<AccepttoFIDOAuthenticator>) {
				// Each pass adds one entry, re-sorts the whole list and refreshes the adapter;
				// the list is cleared first, so repeated discover calls do not append duplicates.
				showProgressBar(false)
				authenticators.clear()
				for (auth in response){
					// Every entry starts unselected. A PIN entry gets the fixed type "PIN", and
					// any other kind uses its own authenticatorName with an empty description.
					when (auth.name){
						"FINGERPRINT" -> {
							authenticators.add(0, FidoAuthenticator(auth.name,"Fido Biometrics","Use FaceId or TouchId", false))
						}
						"PIN" -> {
							authenticators.add(FidoAuthenticator("PIN","Fido Pin","Use a personal pin number", false))
						}
						else -> {
							authenticators.add(FidoAuthenticator(auth.name, auth.authenticatorName, "", false))
						}
					}
					// Fingerprint should be first
					authenticators.sortWith { i1, i2 ->
						when {
							(i1.type == "FINGERPRINT") -> -1
							(i2.type == "FINGERPRINT") -> 1
							else -> 0
						}
					}
					// The adapter is non-null here because onActivityCreated calls setAdapter
					// before fetchFidoAuthenticators.
					binding.authenticatorList.adapter?.notifyDataSetChanged()
				}
			}

			override fun onError(errorResponse: ErrorResponse) {
				showProgressBar(false, errorResponse.errorDescription)
			}
		})
	}

	private fun setAdapter(){
		binding.authenticatorList.apply {
			layoutManager = LinearLayoutManager(context)
			adapter = FidoAuthenticatorsAdapter(authenticators) { position ->
				// Selection is toggled before the register call is started and cleared again if
				// registration fails.
				authenticators[position].isSelected = !authenticators[position].isSelected
				// valueOf turns the stored type back into the enum. This works because type holds
				// the enum's name (auth.name or "PIN"). A type that is not a constant name throws
				// IllegalArgumentException.
				AccepttoFIDO.register(requireActivity(), FidoAuthHelper.buildFidoUserId(), AccepttoFIDOAuthenticator.valueOf(authenticators[position].type), object : UAFCallback<String?> {
					// Success only sets the activated flag in preferences. It does not refresh the
					// row or change the progress bar.
					override fun onResponse(response: String?) = AppPrefs.setFidoActivated(true)

					override fun onError(errorResponse: ErrorResponse) {
						// On failure the row is forced to unselected, whatever the tap did, and
						// only that row is redrawn.
						authenticators[position].isSelected = false
						binding.authenticatorList.adapter?.notifyItemChanged(position)
						showProgressBar(false, errorResponse.errorDescription)
					}
				})
			}
		}
		// Only up and down drags are allowed. The swipe flags are 0, so onSwiped is never reached
		// by a swipe.
		ItemTouchHelper(object: ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0){
			override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
				(recyclerView.adapter as FidoAuthenticatorsAdapter).onItemMoved(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
				// Returning true tells ItemTouchHelper that the adapter accepted the move.
				return true
			}
			override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
		}).attachToRecyclerView(binding.authenticatorList)
	}

	private fun showNextFragment(){
		val bundle = Bundle()
		// The list is copied into an ArrayList so it can go into the bundle as parcelables, in its
		// current order.
		bundle.putParcelableArrayList("ARG_FIDO_AUTHENTICATORS", ArrayList(authenticators))
        // Any selected PIN entry sends the user to PIN setup with the bundle. Otherwise the
        // biometrics screen opens with no arguments.
        if (authenticators.any { auth -> auth.type == "PIN" && auth.isSelected }) {
            findNavController().navigateTo(
                FidoAuthenticatorsFragmentDirections.actionFidoAuthenticatorsFragmentToFidoSetPinFragment().actionId,
                bundle
            )
        } else {
            findNavController().navigateWithDirections(FidoAuthenticatorsFragmentDirections.actionFidoAuthenticatorsFragmentToFidoSetBiometricsFragment())
        }
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		setAdapter()
		fetchFidoAuthenticators()

		binding.nextButton.setOnClickListener {
			// With no selected row, a message is shown and navigation does not happen.
			if (authenticators.count { it.isSelected } == 0){
				showCustomMessage("Select at least one Fido authenticator", LocalizedStrings.string(getString(R.string.fido_row_dismiss)))
				return@setOnClickListener
			}
			showNextFragment()
		}
	}
}
