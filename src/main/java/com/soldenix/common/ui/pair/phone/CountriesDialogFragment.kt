/*
 * Shows a full-screen dialog that lists country dial codes, narrows them by search text and hands
 * the tapped country to a listener. The list arrives only through create and the listener only
 * through setOnCountrySelectedListener, and both live only in fields. onCreate increments
 * CallCounter, onCreateView inflates the binding, onActivityCreated wires the search box, adapter
 * and cancel button and then decrements CallCounter, and onStart stretches the window. Typing
 * feeds the adapter's filter, and a tap closes the dialog before reporting the country.
 */
package com.soldenix.common.ui.pair.phone

import app.accountlist.CountryAdapter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.soldenix.common.localization.LocalizedStrings
import app.ui.binding.CountriesDialogBinding
import app.idle.CallCounter
import app.phone.nav.CountrySelectListener
import app.totp.convert.CountryDialCode
import secureauth.android.token.R
import util.KeyboardUtils

class CountriesDialogFragment : DialogFragment() {

    /**
     * Set in onCreateView, so any use before that throws.
     */
    private lateinit var binding: CountriesDialogBinding
    private var countries: List<CountryDialCode>? = null
    private var adapter: CountryAdapter? = null

    /**
     * Optional: with no listener set, picking a country only closes the dialog.
     */
    private var callback: CountrySelectListener? = null

    fun setOnCountrySelectedListener(callback: CountrySelectListener) {
        this.callback = callback
    }

    companion object Factory {
        private val className = CountriesDialogFragment::class.java.name

        fun create(list: List<CountryDialCode>): CountriesDialogFragment {
            val fragment = CountriesDialogFragment()
            // The list is kept in a field rather than in the arguments Bundle, so create is the
            // only way to supply it. A dialog the system recreates without it closes.
            fragment.countries = list
            return fragment
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Recreated by the system, the dialog has neither its list nor its listener.
        if (countries == null) {
            // Both exits of this method decrement, so each increment in onCreate is matched once.
            CallCounter.decrement()
            return dismiss()
        }

        setUIStrings()

        KeyboardUtils.showKeyboard(binding.editSearch)

        binding.editSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The adapter is assigned further down in this same method, so it is set by the
                // time typed text arrives here.
                adapter!!.filter.filter(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        this.adapter = CountryAdapter(
            countries!!,
            object : CountryAdapter.CountrySelectListener {
                override fun onCountrySelected(country: CountryDialCode) {
                    // The dialog is dismissed first, then the listener, if any, receives the
                    // chosen country.
                    dismiss()
                    callback?.onCountrySelected(country)
                }
            }
        )

        binding.recyclerView.adapter = this.adapter

        binding.btnCancel.setOnClickListener { onCancelClicked(it) }

        CallCounter.decrement()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CallCounter.increment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CountriesDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onStart() {
        super.onStart()

        val dialog = this.dialog
        if (dialog != null) {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            // The window can be null, in which case the size is left as it is.
            dialog.window?.setLayout(width, height)
        }
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    private fun setUIStrings() {
        // Each label takes its resource text and passes it through LocalizedStrings.string before
        // it is shown.
        binding.textTitle.text =
            LocalizedStrings.string(getString(R.string.phone_country_pick_a_country))

        binding.imgMag.contentDescription =
            LocalizedStrings.string(getString(R.string.phone_country_search_description))

        binding.editSearch.hint =
            LocalizedStrings.string(getString(R.string.phone_country_search_a_country))

        binding.btnCancel.text =
            LocalizedStrings.string(getString(R.string.phone_country_pick_cancel))
    }
}
