/*
 * Shows the app's log entries in a list and lets the user reload, delete, share or save them.
 * onViewCreated wires the buttons, starts collecting the view model's flows and then requests a
 * reload. Saving goes from a view-model file name through the system document picker to
 * onFileCreated and writeLogsTo, which writes the exported text through the content resolver.
 * Sharing asks the view model to write the text to a file and sends the returned URI through a
 * chooser. showSnackbar and the debug-loading collector share the snackbar reference, so an
 * indefinite message can be dismissed later.
 */
package com.soldenix.common.ui.internallogger

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.soldenix.common.DialogFactory
import app.ui.binding.LogsBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.ViewBindingDelegates
import com.google.android.material.snackbar.Snackbar
import app.ui.listeners.DialogClickListener
import app.util.collectWhenStarted
import java.io.OutputStreamWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.ui.logs.LogAdapter
import secureauth.android.token.R

class LogListFragment : BaseFragment(R.layout.fragment_log_list) {
    /**
     * The binding is resolved from the fragment's view, so it is only touched from onViewCreated
     * onward.
     */
    private val binding by ViewBindingDelegates.viewBinding<LogsBinding>(this, LogsBinding::bind)

    private val viewModel: LogListViewModel by viewModels()
    /**
     * Created on first access in setupUI; later lists from the view model go to this same
     * instance.
     */
    private val adapter by lazy { LogAdapter() }
    /**
     * Registered as a property initializer because result launchers must be registered before the
     * fragment starts; the callback gets null when the picker is dismissed.
     */
    private val createFileLauncher = registerForActivityResult(
        object : ActivityResultContracts.CreateDocument() {
            // input is the suggested file name; only the MIME type of the intent built by
            // CreateDocument is replaced.
            override fun createIntent(context: Context, input: String): Intent =
                super.createIntent(context, input).setType("*/txt")
        }
    ) { uri -> onFileCreated(uri) }

    /**
     * setupUI attaches the adapter before observeViewModel can submit lists, and the reload comes
     * last so its emissions reach the collectors.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        observeViewModel()
        viewModel.reloadLogs()
    }

    /**
     * Each handler takes the clicked View only to match the listener signature and ignores it.
     */
    private fun setupUI() {
        binding.recyclerLogs.adapter = adapter
        binding.imageViewBack.setOnClickListener(::onBackClicked)
        binding.textViewReset.setOnClickListener(::onDeleteClicked)
        binding.textViewRefresh.setOnClickListener(::onRefreshClicked)
        binding.textViewExport.setOnClickListener(::onShareClicked)
        binding.textViewSave.setOnClickListener(::onSaveClicked)
    }

    private fun onSaveClicked(view: View) {
        launchCreateFile()
    }

    private fun onShareClicked(view: View) {
        exportLogs()
    }

    private fun onRefreshClicked(view: View) {
        viewModel.reloadLogs()
    }

    private fun onDeleteClicked(view: View) {
        showDeleteDialog()
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    private fun observeViewModel() {
        collectWhenStarted(viewModel.logs, adapter::submitList)
        collectWhenStarted(viewModel.loadingFlow) { loading ->
            binding.progressLoading.setVisibility(if (loading) View.VISIBLE else View.GONE)
        }
        // Keeps a snackbar visible while the log file is being generated
        collectWhenStarted(viewModel.debugLoadingFlow) { loading ->
            if (loading) {
                showSnackbar(R.string.internal_logger_text_file_is_being_generated, true)
            } else {
                // Dismisses whichever snackbar showSnackbar stored last.
                snackbar?.dismiss()
            }
        }
    }

    /**
     * The dialog is not cancelable, so the user must press a button; only OK acts, by calling
     * checkAndRefreshLogs, while cancel does nothing.
     */
    private fun showDeleteDialog() {
        val dialog = DialogFactory.buildDialog(
            requireContext(),
            LocalizedStrings.string(R.string.internal_log_delete_dialog_title),
            LocalizedStrings.string(R.string.internal_log_delete_dialog_message),
            LocalizedStrings.string(R.string.internal_log_delete_dialog_yes_button_text),
            LocalizedStrings.string(R.string.internal_log_delete_dialog_cancel_button_text),
            isCancelable = false, listener = object : DialogClickListener {
                override fun clickCancel() {
                }
                override fun clickOk() {
                    viewModel.checkAndRefreshLogs()
                }
            })
        dialog.show()
    }

    private fun exportLogs() {
        lifecycleScope.launch {
            // When saveLogsToFile returns null, the coroutine ends with no share and no message.
            val fileUri = viewModel.saveLogsToFile(viewModel.exportLogsText()) ?: return@launch
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "*/txt"
                addFlags(0)
                // The file URI goes in EXTRA_STREAM, so the receiving app reads the file rather
                // than inline text.
                putExtra(Intent.EXTRA_STREAM, fileUri)
            }
            val chooser = Intent.createChooser(
                shareIntent,
                LocalizedStrings.string(R.string.internal_logger_text_export_text_title)
            )
            startActivity(chooser)
        }
    }

    /**
     * The name is offered as the suggested title in the document picker; the chosen URI arrives in
     * onFileCreated.
     */
    private fun launchCreateFile() {
        val fileName = viewModel.createLogFileName()
        createFileLauncher.launch(fileName)
    }

    private fun onFileCreated(uri: Uri?) {
        if (uri != null) {
            writeLogsTo(uri)
        } else {
            showSnackbar(R.string.internal_logger_text_file_creation_dismissed)
        }
    }

    private fun showSnackbar(messageResId: Int, indefinite: Boolean = false) {
        // Kept in snackbar so the debug-loading collector can dismiss it; indefinite messages stay
        // until then, others show briefly.
        snackbar = Snackbar.make(
            binding.root,
            LocalizedStrings.string(messageResId),
            if (indefinite) Snackbar.LENGTH_INDEFINITE else Snackbar.LENGTH_SHORT
        )
        snackbar?.show()
    }

    private fun writeLogsTo(uri: Uri) {
        // Runs on the IO dispatcher for reading the log text and writing the stream; empty text
        // shows an error without opening any stream.
        lifecycleScope.launch(Dispatchers.IO) {
            val logs = viewModel.exportLogsText()

            if (logs.isNotEmpty()) {
                try {
                    // If openOutputStream returns null, the use block is skipped and no message
                    // appears; the nested use calls close the writer and then the stream, and any
                    // exception leads to the error snackbar.
                    requireActivity().contentResolver.openOutputStream(uri)?.use { outputStream ->
                        OutputStreamWriter(outputStream).use { writer ->
                            writer.write(logs)
                            showSnackbar(R.string.internal_logger_text_file_saved_successfully)
                        }
                    }
                } catch (e: Exception) {
                    showSnackbar(R.string.internal_logger_text_error_during_file_writing)
                }
            } else {
                showSnackbar(R.string.internal_logger_text_error_could_not_read_logs)
            }
        }
    }

    companion object
}
