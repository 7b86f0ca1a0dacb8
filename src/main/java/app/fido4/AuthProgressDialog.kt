package app.fido4

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import app.resources2.LayoutIds

/**
 * Dialog that only shows the FIDO progress layout.
 */
class AuthProgressDialog(activity: Context) : Dialog(activity)
{
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		setContentView(LayoutIds.acceptto_fido_progress_dialog)
	}
}
