/*
 * Shows a bottom sheet for one paired workstation, naming it by name and username, with lock,
 * logout and unpair actions. Each tap builds the matching Workstation intent subtype around the
 * same item and posts it in a bundle to the activity's fragment manager under the request key from
 * the navigation arguments. The sheet then dismisses itself. All three actions share one
 * RESULT_KEY, so the caller reads the base type through readResult and tells Lock, Logout and
 * Unpair apart by subtype. Unlike the TOTP sheet, the item is loaded in onViewCreated rather than
 * onCreate.
 */
package com.soldenix.basic.dashboard.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.NavArgsLazy
import app.dashboard.audit.BasicWorkstationBottomSheetDialogFragmentArgs
import app.ui.binding.WorkstationsBottomSheetBinding
import app.ui.sheet.ThemedBottomSheetFragment
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent

class BasicWorkstationBottomSheetDialogFragment : ThemedBottomSheetFragment() {

    /**
     * Set in onCreateView, and the binding getter throws if it is read before inflation.
     */
    private var _binding: WorkstationsBottomSheetBinding? = null
    /**
     * The arguments are parsed lazily on first access, which throws IllegalStateException if the
     * fragment has no arguments.
     */
    private val viewModel by NavArgsLazy(BasicWorkstationBottomSheetDialogFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }
    private val binding get() = _binding!!

    /**
     * The listener must be registered on the activity's supportFragmentManager with the same
     * requestKey to receive this.
     */
    private val onLockClicked: (view: View) -> Unit = {
        val result = BasicDashboardIntent.Workstation.Lock(workstationItem)
        requireActivity().supportFragmentManager.setFragmentResult(
            viewModel.requestKey,
            bundleOf(RESULT_KEY to result)
        )
        dismiss()
    }

    private val onLogoutClicked: (view: View) -> Unit = {
        val result = BasicDashboardIntent.Workstation.Logout(workstationItem)
        requireActivity().supportFragmentManager.setFragmentResult(
            viewModel.requestKey,
            bundleOf(RESULT_KEY to result)
        )
        dismiss()
    }

    private val onUnpairClicked: (view: View) -> Unit = {
        val result = BasicDashboardIntent.Workstation.Unpair(workstationItem)
        requireActivity().supportFragmentManager.setFragmentResult(
            viewModel.requestKey,
            bundleOf(RESULT_KEY to result)
        )
        dismiss()
    }

    private val setUIStrings: () -> Unit = {
        binding.tvTitle.text = "WORKSTATION"
        binding.tvSubtitle.text = "${workstationItem.workstation.name} ${workstationItem.workstation.username}"
        binding.tvLock.text = "Lock"
        binding.tvLogout.text = "Logout"
        binding.tvUnpair.text = "Unpair"
    }

    /**
     * The click lambdas can only run after their listeners are attached in onViewCreated, and that
     * happens after this is assigned there.
     */
    private lateinit var workstationItem: BasicDashboardItem.Workstation

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = WorkstationsBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // The sheet closes whenever the fragment leaves the foreground.
        dismissSheet()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must come before setUIStrings, which reads workstationItem to build the subtitle.
        workstationItem = viewModel.workstation
        setUIStrings()
        binding.tvLock.setOnClickListener { onLockClicked(it) }
        binding.tvLogout.setOnClickListener { onLogoutClicked(it) }
        binding.tvUnpair.setOnClickListener { onUnpairClicked(it) }
    }

    companion object WorkstationResultReader {
        private const val RESULT_KEY = "BasicWorkstationBottomSheetDialogFragment.Result"

        /**
         * The result is the sealed parent type, so the caller branches on the subtype. A missing
         * key or a value of another type makes the cast throw.
         */
        fun readResult(b: Bundle): BasicDashboardIntent.Workstation {
            return b[RESULT_KEY] as BasicDashboardIntent.Workstation
        }
    }
}
