/*
 * Builds a settings screen whose rows are chosen once in onCreate: change PIN when a PIN is
 * stored, then help desk and feedback when settings are enabled. A private RecyclerView adapter
 * maps each SettingType to a label and reports taps back to onCreate's lambda. That lambda
 * dispatches to an email intent, the PIN activity or the help desk screen. PIN activity results
 * are passed on to this activity's caller.
 */
package secureauth.android.token.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import lib.common.android.core.util.AppLog
import secureauth.android.token.R
import secureauth.android.token.util.ConfigUtil
import secureauth.android.token.util.PinStorage

/*Activity for handling all Setting related actions*/
class SettingActivity : BaseActivity() {
    enum class SettingType { FEEDBACK, CHANGE_PIN, HELP_DESK }

    /**
     * Shows a fixed list of setting types and calls listener with the type of the tapped row.
     */
    private class SettingAdapter(
            private val settingTypes: ArrayList<SettingType>,
            val listener: (SettingType) -> Unit) :

            RecyclerView.Adapter<SettingAdapter.SettingViewHolder>() {

        class SettingViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingAdapter.SettingViewHolder {
            /**
             * The inflated layout's root must be a TextView, or this cast throws
             * ClassCastException.
             */
            val itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_list_setting_item, parent, false) as TextView
            return SettingViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
            val settingItem = settingTypes[position]

            when (settingItem) {
                SettingType.FEEDBACK ->
                {
                    holder.textView.setText(R.string.settings_send_feedback)

                }
                SettingType.CHANGE_PIN -> {
                    holder.textView.setText(R.string.settings_change_pin)
                }
                SettingType.HELP_DESK -> {
                    holder.textView.setText(R.string.help_desk_title)
                }
            }

            // Holders are recycled, so the click listener is reset on every bind to report the row
            // now bound.
            holder.textView.setOnClickListener { listener(settingItem) }
        }

        override fun getItemCount(): Int {
            return settingTypes.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val settingList: ArrayList<SettingType> = ArrayList()
        // Stays empty when no PIN is stored or reading the config throws, and the empty string is
        // then sent to PinActivity.
        var pinConfig = ""

        if (PinStorage.hasPin(this)) {
            settingList.add(SettingType.CHANGE_PIN)
            // A failed config read is logged and swallowed, so the screen still opens with the
            // change-PIN row.
            try {
                pinConfig = PinStorage.getPinConfig(this) ?: ""
            } catch (e: Exception) {
                AppLog.error(TAG, e.message, e)
            }
        }
        if (ConfigUtil.isSettingsEnabled(this)) {
            // The help desk row appears only when the launching intent carries the email extra,
            // which openHelpDesk reads again later.
            if (intent != null && intent.extras != null && intent.extras!!.getString(PUSH_HELP_DESK_EMAIL) != null) {
                settingList.add(SettingType.HELP_DESK)
            }

            settingList.add(SettingType.FEEDBACK)
        }

        // display list of settings in recycler view
        val settingView: RecyclerView = findViewById(R.id.list_setting)
        // A fixed size suits this list, since its contents never change after onCreate.
        settingView.setHasFixedSize(true)
        settingView.layoutManager = LinearLayoutManager(this)
        // The lambda captures pinConfig as it was read here; a later change to the stored config
        // is not seen until the activity is recreated.
        settingView.adapter = SettingAdapter(settingList) {
            when (it) {
                SettingType.FEEDBACK -> sendFeedbackEmail()
                SettingType.CHANGE_PIN -> startChangePin(pinConfig)
                SettingType.HELP_DESK -> openHelpDesk()
            }
        }
        settingView.addItemDecoration(DividerItemDecoration(
            settingView.context,
            DividerItemDecoration.VERTICAL)
        )

        // display version number
        val appVersionView = findViewById<TextView>(R.id.app_version)
        appVersionView.text = getAppVersionText()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result from the PIN activity is handed to the caller, but the screen closes only for
        // PIN_RESULT_PIN_CHANGE (2).
        if (requestCode == PIN_RESULT_ACTIVITY_CODE) {
            setResult(resultCode)
            if (resultCode == PIN_RESULT_PIN_CHANGE) {
                finish()
            }
        }
    }

    private fun getAppVersionText(): String {
        val versionTemplate = resources.getString(R.string.about_version)
        // The version is a fixed string, not read from the installed package, and is formatted
        // into the about_version template.
        val currentVersion = "20.03.01"
        return String.format(versionTemplate, currentVersion)
    }

    private fun startChangePin(currentPinConfig: String) {
        val intent = Intent(this, PinActivity::class.java)
        // Starts PinActivity with action code 3 and the current config, for a result under
        // PIN_RESULT_ACTIVITY_CODE.
        intent.putExtra("pin_activity_action", 3)
        intent.putExtra("pin_activity_new_pinconfig", currentPinConfig)
        startActivityForResult(intent, PIN_RESULT_ACTIVITY_CODE)
    }

    private fun openHelpDesk() {
        val intent = Intent(this, HelpDeskActivity::class.java)
        // Passes the email on unchanged; it would be null if the extra were missing.
        intent.putExtra(PUSH_HELP_DESK_EMAIL, this.intent?.extras?.getString(PUSH_HELP_DESK_EMAIL))
        startActivity(intent)
    }

    /*Open email application to send feedback email*/
    private fun sendFeedbackEmail() {
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        // ACTION_SENDTO with a bare mailto URI limits handlers to email apps; the recipient comes
        // from EXTRA_EMAIL.
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.feedback_email)))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_email_subject))
        // When no app can handle the intent, the tap does nothing and shows no message.
        if (emailIntent.resolveActivity(this.packageManager) != null) {
            startActivity(emailIntent)
        }
    }

    companion object {
        private const val TAG = "SettingActivity"
        private const val PUSH_HELP_DESK_EMAIL = "help_desk_email"
        private const val PIN_RESULT_ACTIVITY_CODE = 10
        private const val PIN_RESULT_PIN_CHANGE = 2
    }
}
