/*
 * Shared base for the push screens. processReply sends the user's answer back to the sending node
 * with all original push extras plus a "reply" key. It then shows a success confirmation and
 * finishes. On top of the parent's container, the display update also recolours the secondary
 * container that holds the buttons.
 */
package secureauth.android.token.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.wear.activity.ConfirmationActivity
import secureauth.android.token.R
import secureauth.android.token.common.wear.WearableSenderServiceHelper

open class PushAcceptBaseActivity : AmbientActivity() {

    private var mButtonsContainer: View? = null

    /**
     * The intent's data URI must be set, as the notification's tap intent does. Its host is taken
     * as the target node. The reply goes to path "/p2areply" with every original extra copied and
     * "reply" added, for example "accepted", "denied" or a symbol label.
     */
    protected fun processReply(reply: String) {
        val intent = intent
        val uri = intent.data!!
        val node = uri.host
        val replyUri = Uri.Builder().path("/p2areply").build()

        val data = Bundle(intent.extras)
        data.putString("reply", reply)

        WearableSenderServiceHelper.sendMessage(this, node, replyUri.path!!, data)

        // Confirmation is shown as soon as the send call returns. It does not wait for any answer
        // from the node.
        Intent(this, ConfirmationActivity::class.java).apply {
            putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE, ConfirmationActivity.SUCCESS_ANIMATION)
            startActivity(this)
        }

        finish()
    }

    /**
     * Needs R.id.secondary_container in the layout, looked up once and then cached like the
     * parent's container.
     */
    override fun onUpdateDisplay(isAmbient: Boolean) {
        super.onUpdateDisplay(isAmbient)
        if (mButtonsContainer == null) {
            mButtonsContainer = findViewById(R.id.secondary_container)
        }
        if (isAmbient) {
            mButtonsContainer!!.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black))
        } else {
            mButtonsContainer!!.setBackgroundColor(ContextCompat.getColor(this, R.color.background_dark))
        }
    }
}
