/*
 * Saves the text of a TextView to a file in the app's external files directory. showSaveDialog
 * builds a dialog with a filename field that is prefilled from a string resource, a save button
 * whose listener writes the text under the name in that field, and a cancel button.
 * FilenameWatcher keeps save disabled while the field is empty. Results and storage problems are
 * reported with short toasts.
 */
package app.fido4

import secureauth.android.token.R
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.resources2.ViewIds
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

object MessageSaver {
    private fun createFilename(context: Context): String {
        val timestamp = DateFormat.format("", System.currentTimeMillis())
        return context.getString(R.string.format_message_filename, timestamp)
    }

    /**
     * Returns after a toast when getExternalFilesDir gives null, meaning shared storage is not
     * available. Otherwise an existing file with the same name is overwritten, and an IOException
     * from opening or writing is not caught here.
     */
    private fun writeToFile(context: Context, messageText: CharSequence, filename: CharSequence) {
        val dir = context.getExternalFilesDir(null)
        if (dir == null) {
            Toast.makeText(
                context, R.string.external_storage_is_unavailable, Toast.LENGTH_SHORT
            ).show()
            return
        }
        val file = File(
            dir, filename.toString()
        )
        BufferedWriter(FileWriter(file)).use { writer ->
            writer.write(messageText.toString())
            Toast.makeText(
                context,
                context.getString(R.string.format_file_is_saved_to, file.absolutePath),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private class SaveClickListener(
        private val context: Context,
        private val messageTextView: TextView,
        private val filenameEditText: EditText
    ) : DialogInterface.OnClickListener {
        /**
         * Reads both views at click time, so edits made while the dialog is open are what get
         * saved.
         */
        override fun onClick(di: DialogInterface, i: Int) {
            writeToFile(context, messageTextView.text, filenameEditText.text)
        }
    }

    /**
     * Holds no state, so one shared instance serves every dialog.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.cancel()
        }
    }

    // Enables the save button only while a file name is entered.
    class FilenameWatcher(private val dialog: AlertDialog) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(text: Editable) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = text.isNotEmpty()
        }
    }

    fun showSaveDialog(context: Context, messageTextView: TextView) {
        val view = View.inflate(context, R.layout.dialog_save_message, null)
        val filenameEditText = view.findViewById<EditText>(ViewIds.editFilename)
        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .setTitle(R.string.enter_message_filename)
            .setPositiveButton(
                R.string.save,
                SaveClickListener(context, messageTextView, filenameEditText)
            )
            .setNegativeButton(R.string.cancel, CancelClickListener)
            .create()
        // The default name is set before the watcher is attached, so the watcher does not run
        // before show(), when the dialog's buttons do not exist yet.
        filenameEditText.setText(createFilename(context))
        filenameEditText.addTextChangedListener(FilenameWatcher(dialog))
        dialog.show()
    }
}
