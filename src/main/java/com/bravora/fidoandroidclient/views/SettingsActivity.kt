/*
 * Lets the user view and edit the stored username and the server endpoint settings. Fields are
 * filled from PrefsStore and ServerConfig on creation. save writes them back, reset restores the
 * ServerConfig defaults and refills the fields, and back leaves without saving. The three public
 * methods take a View, the signature that layout click handlers use.
 */
package com.bravora.fidoandroidclient.views

import secureauth.android.token.R
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView

import prefs.PrefsStore
import app.fido3.ServerConfig
import app.resources2.ViewIds

class SettingsActivity : BaseActivity() {

    /**
     * Called on creation and after reset, so it overwrites any unsaved edits with the stored
     * values.
     */
    private fun populateFields() {
        findViewById<EditText>(ViewIds.username).setText(PrefsStore.getString("username"))
        findViewById<EditText>(ViewIds.server).setText(ServerConfig.getServerEndpoint(this))
        findViewById<EditText>(ViewIds.auth_request_endpoint).setText(ServerConfig.getAuthReq(this))
        findViewById<EditText>(ViewIds.auth_response_endpoint).setText(ServerConfig.getAuthRes(this))
        findViewById<EditText>(ViewIds.reg_request_endpoint).setText(ServerConfig.getRegReq(this))
        findViewById<EditText>(ViewIds.dereg_request_endpoint).setText(ServerConfig.getDeregReq(this))
        findViewById<EditText>(ViewIds.reg_response_endpoint).setText(ServerConfig.getRegRes(this))
        findViewById<EditText>(ViewIds.dereg_endpoint).setText(ServerConfig.getDeregRes(this))
    }

    // if user hits "back", just finish activity without saving
    @SuppressWarnings("unused")
    fun back(v: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        populateFields()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Selecting the settings item here is consumed and does nothing.
        if (item?.itemId == ViewIds.action_settings) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    // reset the config, overriding the saved values
    @SuppressWarnings("unused")
    fun reset(v: View) {
        // Only ServerConfig values are restored and the stored username is kept, although
        // refilling also puts that stored username back into its field.
        ServerConfig.restoreDefaults(this)
        populateFields()
    }

    // save settings and show a status message
    @SuppressWarnings("unused")
    fun save(v: View) {
        val usernameField = findViewById<EditText>(ViewIds.username)
        // The username is stored in PrefsStore on its own, exactly as typed, including when it is
        // empty.
        PrefsStore.put("username", usernameField.text.toString())

        val serverText = findViewById<EditText>(ViewIds.server).text.toString()
        val authRequestText = findViewById<EditText>(ViewIds.auth_request_endpoint).text.toString()
        val authResponseText = findViewById<EditText>(ViewIds.auth_response_endpoint).text.toString()
        val regRequestText = findViewById<EditText>(ViewIds.reg_request_endpoint).text.toString()
        val deregRequestText = findViewById<EditText>(ViewIds.dereg_request_endpoint).text.toString()
        val regResponseText = findViewById<EditText>(ViewIds.reg_response_endpoint).text.toString()
        val deregResponseText = findViewById<EditText>(ViewIds.dereg_endpoint).text.toString()

        // Arguments are passed in saveServerConfig's order: server, auth request, auth response,
        // reg request, dereg request, reg response, dereg response, so dereg request comes before
        // reg response.
        ServerConfig.saveServerConfig(
                this,
                serverText,
                authRequestText,
                authResponseText,
                regRequestText,
                deregRequestText,
                regResponseText,
                deregResponseText
        )

        // The activity stays open after saving and only shows a status line.
        val statusView = findViewById<TextView>(ViewIds.settings_msgs)
        statusView.text = getString(R.string.settings_saved_msg)
    }
}
