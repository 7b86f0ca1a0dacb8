/*
 * Shows a bottom sheet for one web TOTP entry that the navigation arguments supply. It shows the
 * entry's title and account, and offers a single delete action. The entry is read in onCreate, so
 * it is ready before onViewCreated fills the strings. Tapping delete wraps a Delete intent in a
 * bundle and posts it to the activity's fragment manager under the request key from the arguments.
 * It then dismisses the sheet, and the caller unpacks the bundle with readDeleteResult.
 */
package com.soldenix.basic.dashboard.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.NavArgsLazy
import app.dashboard.audit.BasicTotpBottomSheetDialogFragmentArgs
import app.ui.binding.BasicBottomSheetTotpBinding
import app.ui.sheet.ThemedBottomSheetFragment
import com.soldenix.basic.dashboard.model.BasicDashboardItem
import com.soldenix.basic.dashboard.viewmodel.BasicDashboardIntent

class BasicTotpBottomSheetDialogFragment : ThemedBottomSheetFragment() {

    /**
     * Set in onCreateView, and the binding getter throws if it is read before inflation.
     */
    private var _binding: BasicBottomSheetTotpBinding? = null
    /**
     * The arguments are parsed lazily on first access, which throws IllegalStateException if the
     * fragment has no arguments.
     */
    private val viewModel by NavArgsLazy(BasicTotpBottomSheetDialogFragmentArgs::class) {
        arguments ?: throw IllegalStateException("Fragment $this has null arguments")
    }
    private val binding get() = _binding!!

    /**
     * The result goes to the activity's supportFragmentManager, so the receiving listener must be
     * registered there under the same requestKey.
     */
    private val onDeleteClicked: (view: View) -> Unit = {
        requireActivity().supportFragmentManager.setFragmentResult(
            viewModel.requestKey,
            bundleOf(RESULT_KEY to BasicDashboardIntent.WebTotp.Delete(webTotp))
        )
        dismiss()
    }

    private val setUIStrings: () -> Unit = {
        binding.tvTitle.text = "WEB CODES"
        binding.tvSubtitle.text = "${webTotp.totp?.title} ${webTotp.totp?.account}"
        binding.tvDelete.text = "Delete"
    }

    /**
     * It is read by both lambdas above, and reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var webTotp: BasicDashboardItem.WebTotp

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webTotp = viewModel.webtotp
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BasicBottomSheetTotpBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onPause() {
        super.onPause()
        // The sheet closes whenever the fragment leaves the foreground.
        dismissSheet()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUIStrings()
        binding.tvDelete.setOnClickListener { onDeleteClicked(it) }
    }

    companion object TotpResultReader {
        private const val RESULT_KEY = "BasicTotpBottomSheetDialogFragment.Result"

        /**
         * The cast throws if the bundle lacks RESULT_KEY or holds a value of another type.
         */
        fun readDeleteResult(b: Bundle): BasicDashboardIntent.WebTotp.Delete {
            return b[RESULT_KEY] as BasicDashboardIntent.WebTotp.Delete
        }
    }
}
