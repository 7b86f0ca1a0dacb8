/*
 * Presents a bottom sheet for choosing how workstations are sorted: by computer name, user name or
 * OS type. On creation it labels the three options and makes the sheet the click handler for each.
 * It also marks the option matching the sort type stored in AppPrefs with the accent color and a
 * trailing check icon. A tap maps the tapped view's id to a SortType, passes it to
 * callback.onSortChanged and dismisses the sheet. The sheet itself never writes the preference,
 * and the host must set callback before any tap.
 */
package com.soldenix.common.ui.workstationDevice

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.soldenix.common.localization.LocalizedStrings
import app.ui.binding.WorkstationsSortingSheetBinding
import app.devices.SortChangeListener
import app.devices.SortType
import prefs.AppPrefs
import secureauth.android.token.R
import app.ui.sheet.ThemedBottomSheetFragment

class WorkstationSortingBottomSheetFragment : ThemedBottomSheetFragment(), View.OnClickListener {

    lateinit var binding: WorkstationsSortingSheetBinding
    lateinit var callback: SortChangeListener

    private fun setUIStrings() {
        binding.titleText.text = LocalizedStrings.string(getString(R.string.workstations_sorting_sort_by))
        binding.computerNameText.text = LocalizedStrings.string(getString(R.string.workstations_sorting_computer_name))
        binding.userNameText.text = LocalizedStrings.string(getString(R.string.workstations_sorting_username))
        binding.osTypeText.text = LocalizedStrings.string(getString(R.string.workstations_sorting_os_type))
    }

    @SuppressLint("CheckResult")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUIStrings()

        binding.computerNameText.setOnClickListener(this)
        binding.userNameText.setOnClickListener(this)
        binding.osTypeText.setOnClickListener(this)

        // With no attached context nothing is highlighted, although the labels and click handlers
        // above are already in place.
        context?.let {
            val checkDrawable = ContextCompat.getDrawable(it, R.drawable.ic_check)

            // The stored preference is used as an ordinal into SortType.values(), so it must lie
            // within that array's range. A stored 1, for example, selects the second declared
            // constant.
            when (SortType.values()[AppPrefs.instance.sortTypeWorkstations]) {
                SortType.COMPUTER_NAME -> {
                    binding.computerNameText.setTextColor(ContextCompat.getColor(it, R.color.color_primary_accent))
                    // The check icon goes in the right slot of the four compound drawable
                    // positions (left, top, right, bottom), and the other slots are cleared.
                    binding.computerNameText.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        checkDrawable,
                        null
                    )
                }
                SortType.USER_NAME -> {
                    binding.userNameText.setTextColor(ContextCompat.getColor(it, R.color.color_primary_accent))
                    binding.userNameText.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        checkDrawable,
                        null
                    )
                }
                SortType.OS_TYPE -> {
                    binding.osTypeText.setTextColor(ContextCompat.getColor(it, R.color.color_primary_accent))
                    binding.osTypeText.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        checkDrawable,
                        null
                    )
                }
                else -> { /* do nothing */
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Any id other than the two named ones, including a null view, falls through to OS_TYPE.
        // Tapping the tv_user_name view, for example, gives USER_NAME, which reaches the callback
        // before the sheet closes.
        val sortType = when (v?.id) {
            R.id.tv_computer_name -> SortType.COMPUTER_NAME
            R.id.tv_user_name -> SortType.USER_NAME
            else -> SortType.OS_TYPE
        }
        callback.onSortChanged(sortType)
        dismiss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = WorkstationsSortingSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        removeAllListeners()
    }

    companion object {
        val CLASS_NAME: String = WorkstationSortingBottomSheetFragment::class.java.name

        fun newInstance(): WorkstationSortingBottomSheetFragment = WorkstationSortingBottomSheetFragment()
    }
}
