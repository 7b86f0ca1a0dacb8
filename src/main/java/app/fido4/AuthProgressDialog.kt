/*
 * Shows a plain dialog whose content is a fixed progress layout, inflated when the dialog is
 * created.
 */
package app.fido4

import secureauth.android.token.R
import android.app.Dialog
import android.content.Context
import android.os.Bundle

class AuthProgressDialog(activity: Context) : Dialog(activity)
{
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(R.layout.acceptto_fido_progress_dialog)
	}
}
