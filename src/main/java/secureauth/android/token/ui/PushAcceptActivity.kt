/*
 * Shows the application, user and IP of a push taken from the launching intent's extras. The
 * accept button sends the reply "accepted" and the deny button sends "denied", both through
 * processReply. Without extras the activity finishes before setting any layout.
 */
package secureauth.android.token.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import secureauth.android.token.R

class PushAcceptActivity : PushAcceptBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent
        // The return skips setContentView and the button wiring, so nothing is shown.
        if (intent?.extras == null) {
            finish()
            return
        }

        setContentView(R.layout.activity_push_accept)

        bind(intent.extras!!)

        findViewById<Button>(R.id.accept).setOnClickListener {
            processReply("accepted")
        }

        findViewById<Button>(R.id.deny).setOnClickListener {
            processReply("denied")
        }
    }

    /**
     * Missing keys show as empty text instead of null.
     */
    private fun bind(data: Bundle) {
        findViewById<TextView>(R.id.realm_title).text = data.getString("push_application", "") // application
        findViewById<TextView>(R.id.userid).text = data.getString("push_user", "") // user
        findViewById<TextView>(R.id.ip).text = data.getString("push_ip", "") // ip
    }
}
