/*
 * Displays the details of a FIDO request, passed in as fragment arguments, and lets the user
 * confirm it or pick an authenticator. onCreateView binds the host activity as the ResultListener
 * and fills the text and list views from the arguments. The confirm button reports completion to
 * that listener. When a list of names arrives through onListReady, a number picker in a dialog
 * shows them, and the chosen index goes back through onProgress.
 */
package app.fido4

import secureauth.android.token.R
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.fido.callback.ListCallback
import app.fido.callback.ResultListener
import app.resources2.ViewIds

class FidoAuthFragment : Fragment(), View.OnClickListener, ListCallback
{
	// Assigned in onCreateView; using it before then throws UninitializedPropertyAccessException.
	private lateinit var presenter: ResultListener

	// The positive button sends the picker's current value to the presenter, and that value is an
	// index into the displayed names; no negative button is added.
	private fun buildPickerDialog(picker: NumberPicker, layout: FrameLayout): AlertDialog.Builder
	{
		val alertPinDialogBuilder = AlertDialog.Builder(activity)
		alertPinDialogBuilder.setPositiveButton(
		R.string.confirm_select,
		object : DialogInterface.OnClickListener
		{
			override fun onClick(
			dialogInterface: DialogInterface, i: Int)
			{
				presenter.onProgress(picker.value)
			}
		})
		alertPinDialogBuilder.setView(layout)
		return alertPinDialogBuilder
	}

	// Centres the picker at its natural size inside a FrameLayout so the dialog body does not
	// stretch it.
	private fun wrapPicker(picker: NumberPicker): FrameLayout
	{
		val layout = FrameLayout(requireActivity())
		layout.addView(picker, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
		return layout
	}

	private fun showDialog(alertPinDialogBuilder: AlertDialog.Builder)
	{
		val alertPinDialog = alertPinDialogBuilder.create()
		// Touches outside the dialog do not dismiss it, but the dialog stays cancelable, so the
		// back key still closes it without calling onProgress.
		alertPinDialog.setCanceledOnTouchOutside(false)
		alertPinDialog.show()
	}


	private fun bindPinButton(view: View)
	{
		(view.findViewById(ViewIds.image_button_pin_auth_request) as Button).setOnClickListener(this)
	}

	private fun setOperationText(intentType: String?, view: View)
	{
		view.findViewById<TextView>(ViewIds.text_view_operation).text = intentType
	}

	private fun setAcceptedList(acceptedAAIDList: ArrayList<String>, view: View)
	{
		// The adapter needs a Context; if the fragment is detached and activity is null, the list
		// is left without an adapter.
		activity?.let {
			val adapter = ArrayAdapter(it, android.R.layout.simple_list_item_1, android.R.id.text1, acceptedAAIDList)
			view.findViewById<ListView>(ViewIds.list_view).adapter = adapter
		}
	}

	private fun createPicker(authenticatorNames: List<String>): NumberPicker
	{
		// The index range matches displayedValues: with three names, values run from 0 to 2, and
		// value 1 shows the second name. An empty list would make maxValue -1, which is why
		// onListReady guards against it.
		val picker = NumberPicker(activity).apply {
			minValue = 0
			maxValue = authenticatorNames.size - 1
			displayedValues = authenticatorNames.toTypedArray()
		}

		return picker
	}

	private fun bindArguments(view: View)
	{
		// Each argument is optional: a missing string sets null text, which shows as empty, and a
		// missing AAID list becomes an empty list.
		setOperationText(arguments?.getString("intentType"), view)
		setUsername(arguments?.getString("username"), view)
		setOpText(arguments?.getString("op"), view)
		setAcceptedList(arguments?.getStringArrayList("acceptedAAIDList") ?: ArrayList(), view)
	}

	private fun setOpText(op: String?, view: View)
	{
		view.findViewById<TextView>(ViewIds.op_view).text = op
	}

	private fun setUsername(username: String?, view: View)
	{
		// With no username the whole row is hidden but keeps its space, because INVISIBLE still
		// reserves the layout slot.
		if (username == null) {
			view.findViewById<LinearLayout>(ViewIds.username_layout).visibility = View.INVISIBLE
		} else {
			view.findViewById<TextView>(ViewIds.username_view).text = username
		}
	}

	override fun onListReady(authenticatorNames: List<String>)
	{
		// An empty list shows no dialog at all, so onProgress is never called for it.
		if (authenticatorNames.isEmpty()) return
		val picker = createPicker(authenticatorNames)
		val pickerLayout = wrapPicker(picker)
		val alertPinDialogBuilder = buildPickerDialog(picker, pickerLayout)
		showDialog(alertPinDialogBuilder)
	}

	override fun onClick(v: View?)
	{
		// Only the confirm button is handled; other ids and a null view fall through with no
		// effect.
		when (v?.id)
		{
			ViewIds.image_button_pin_auth_request -> presenter.onComplete()
		}
	}

	override fun onCreateView(
	inflater: LayoutInflater,
	container: ViewGroup?,
	savedInstanceState: Bundle?
	): View
	{
		val view = inflater.inflate(R.layout.fragment_fido_uaf, container, false)
		// This cast requires the host activity to implement ResultListener; otherwise it throws
		// ClassCastException.
		presenter = activity as ResultListener
		bindArguments(view)
		bindPinButton(view)
		return view
	}

	override fun onDestroyView()
	{
		super.onDestroyView()
	}
}
