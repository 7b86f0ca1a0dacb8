/*
 * Shows an offline banner that is hidden by hide and shown by showOffline. showOffline displays
 * the given message plus a localized "last updated" label, stamped with the local time at the
 * moment of the call.
 */
package com.soldenix.basic.dashboard.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.ui.binding.NoInternetConnectionBinding
import com.soldenix.common.localization.LocalizedStrings
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import secureauth.android.token.R

class NoInternetConnectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The pattern is formatted in the default locale, so month abbreviations follow the device
     * language, for example 05 Mar 2024, 14:07:09.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy, HH:mm:ss", Locale.getDefault())

    private val binding: NoInternetConnectionBinding

    init {
        val layoutInflater = LayoutInflater.from(context)
        binding = NoInternetConnectionBinding.inflate(layoutInflater, this, true)
    }

    fun hide() {
        visibility = View.GONE
    }

    fun showOffline(offlineText: String) {
        // The timestamp records when showOffline runs, not any time passed in by the caller.
        val date = Calendar.getInstance()
        // The localized label and the formatted date are joined with one space.
        val lastUpdatedText = LocalizedStrings.string(R.string.offline_view_last_updated) +
                " ${dateFormat.format(date.time)}"
        binding.tvOfflineMessage.text = offlineText
        binding.tvLastUpdated.text = lastUpdatedText
        visibility = View.VISIBLE
    }
}
