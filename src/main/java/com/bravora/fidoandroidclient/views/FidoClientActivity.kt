/*
 * Acts as the UAF client screen. On creation it reads the intent type and request message from the
 * launch intent and hands them to AsmProtocolHandler, which calls back into this activity through
 * its ResultListener and AuthCallback methods. handleProtocolMessage adds the authenticator
 * fragment and starts a discovery pass over matching activities. Discovery results arrive via
 * onAuthenticatorsFound, onProgress and onComplete, and either go straight to the handler for
 * Dereg or fill the fragment's list. A chosen authenticator is launched for a result, and the
 * activity finishes through showMessage with RESULT_OK or through onProtocolError with
 * RESULT_CANCELED.
 */
package com.bravora.fidoandroidclient.views

import secureauth.android.token.R
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import com.bravora.accepttofidocore.exceptions.UAFClientException
import com.bravora.accepttofidocore.exceptions.UAFException
import com.bravora.accepttofidocore.messaging.client.UAFIntentType
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.fidoandroidclient.models.DiscoveredAuthenticator
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.BaseProtocolMessage
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.RegAuthProtocolMessage

import app.fido.callback.AuthCallback
import app.fido.callback.ListCallback
import app.fido.callback.ResultListener
import app.fido3.ApkKeyHasher
import app.fido3.IntentBuilder
import app.fido3.ResolveInfoDiscoveryFlow
import app.fido4.FidoAuthFragment
import app.fido4.MessageSaver
import app.resources2.MainResIds
import app.resources2.ViewIds
import app.logging.Logger
import uaf.AsmProtocolHandler

class FidoClientActivity : BaseActivity(), ResultListener, AuthCallback {

    /**
     * Set only in onAuthenticatorsFound, so onProgress and onComplete must run after that call or
     * the lateinit access throws.
     */
    private lateinit var filteredAuthenticators: ArrayList<DiscoveredAuthenticator>
    /**
     * Set to the fragment in showAuthenticatorFragment, which populateFragment relies on having
     * run first.
     */
    private lateinit var view: ListCallback
    /**
     * Stays "None" until readIntentType stores the launch type, so an exception thrown before that
     * read is reported with "None" as its type.
     */
    private var currentIntentType = "None"
    /**
     * True from startAuthenticatorDiscovery until onAuthenticatorsFound, and decides where
     * deliverResponse sends an authenticator reply.
     */
    private var discoveryInProgress = false

    /**
     * Intent type and AAID list are always set; username is added only for a
     * RegAuthProtocolMessage with a non-null username, and op only when a message is given.
     */
    private fun createFragmentArguments(intentType: String, acceptedAAIDList: List<String>, message: BaseProtocolMessage?): Bundle {
        val bundle = Bundle()
        bundle.putString("intentType", intentType)
        // This is a cast, not a copy, so the caller's list must already be an ArrayList at
        // runtime.
        bundle.putStringArrayList("acceptedAAIDList", acceptedAAIDList as ArrayList<String>)
        if (message != null) {
            when (message) {
                is RegAuthProtocolMessage -> message.username?.let { bundle.putString("username", it) }
            }
            bundle.putString("op", message.header.op.opString)
        }
        return bundle
    }

    /**
     * No extras bundle throws UAFException, while an absent or non-string key throws
     * UAFClientException with PROTOCOL_ERROR; handleLaunchIntent catches both.
     */
    private fun getRequiredExtra(intent: Intent, key: String): String {
        val extras = intent.extras
        if (extras == null) {
            throw UAFException("No intent type specified")
        } else {
            val result = extras.getString(key)
            if (result == null) {
                throw UAFClientException(ErrorCode.PROTOCOL_ERROR, "Intent provided to client does not contain necessary extras")
            } else {
                return result
            }
        }
    }

    /**
     * A UAFClientException keeps its own error code when reported through sendError, and any other
     * exception is mapped to UNKNOWN.
     */
    private fun handleActivityResult(resultCode: Int, data: Intent?) {
        try {
            deliverResponse(extractResponseMessage(resultCode, data))
        } catch (e: UAFClientException) {
            e.printStackTrace()
            AsmProtocolHandler.sendError(e.errorCode)
        } catch (e: Exception) {
            e.printStackTrace()
            AsmProtocolHandler.sendError(ErrorCode.UNKNOWN)
        }
    }

    private fun readIntentType(intent: Intent) {
        currentIntentType = getRequiredExtra(intent, "UAFIntentType")
    }

    private fun finishWithResult(bundle: Bundle, resultCode: Int) {
        setResultBundle(bundle, resultCode)
        finish()
    }

    /**
     * While discovery runs, replies feed ResolveInfoDiscoveryFlow; once onAuthenticatorsFound
     * clears the flag, they go to the handler as an operation response.
     */
    private fun deliverResponse(message: String) {
        if (discoveryInProgress) {
            ResolveInfoDiscoveryFlow.discover(message)
        } else {
            AsmProtocolHandler.onAuthenticatorResponse(message)
        }
    }

    /**
     * The fragment is stored as the list callback before the transaction is committed, so a later
     * onComplete can reach it.
     */
    private fun showAuthenticatorFragment(intentType: String, message: BaseProtocolMessage?, acceptedAAIDList: List<String>) {
        val newFragment = FidoAuthFragment()
        newFragment.arguments = createFragmentArguments(intentType, acceptedAAIDList, message)
        view = newFragment
        supportFragmentManager.beginTransaction()
            .add(ViewIds.uaf_fragment_container, newFragment).commit()
    }

    private fun populateFragment(list: List<String>) {
        view.onListReady(list)
    }

    /**
     * A DISCOVER_RESULT payload goes under "discoveryData" and every other type's payload under
     * "message"; errorCode is always NO_ERROR's id, stored as an Int.
     */
    private fun createResultBundle(intentType: String, message: String): Bundle {
        val bundle = Bundle()
        bundle.putString("UAFIntentType", intentType)
        bundle.putString("componentName", componentShortName)
        bundle.putInt("errorCode", ErrorCode.NO_ERROR.id)
        if (intentType == UAFIntentType.DISCOVER_RESULT.name) {
            bundle.putString("discoveryData", message)
        } else {
            bundle.putString("message", message)
        }
        return bundle
    }

    /**
     * With RESULT_OK, a "message" extra is returned and its absence throws UNKNOWN. With any other
     * code, a "message" extra is still returned and delivered like a normal response, while extras
     * without it, or no extras at all, throw UNKNOWN.
     */
    private fun extractResponseMessage(resultCode: Int, intent: Intent?): String {
        if (resultCode == Activity.RESULT_OK) {
            intent?.extras?.run {
                getString("message")?.let {
                    return it
                }
            }
            Logger.warn("DiscoveredAuthenticator did not return extras in response Intent")
            throw UAFClientException(ErrorCode.UNKNOWN, "nothing returned from authenticator")
        } else {
            Logger.warn("Unsuccessful result code in onActivityResult: $resultCode")
            intent?.extras?.run {
                getString("message")?.let {
                    Logger.warn("Error from authenticator: $it")
                    return it
                } ?: throw UAFClientException(ErrorCode.UNKNOWN, "nothing returned from authenticator")
            }
            throw UAFClientException(ErrorCode.UNKNOWN, "Unknown error from authenticator")
        }
    }

    /**
     * Titles keep the list order, so position i in the fragment's list corresponds to
     * filteredAuthenticators[i].
     */
    private fun extractTitles(list: ArrayList<DiscoveredAuthenticator>): ArrayList<String> {
        val result = arrayListOf<String>()
        var index = 0
        val size = list.size
        while (index < size) {
            result.add(list[index].authenticator.title)
            index += 1
        }
        return result
    }

    private fun setResultBundle(bundle: Bundle, resultCode: Int) {
        val resultIntent = Intent()
        resultIntent.putExtras(bundle)
        setResult(resultCode, resultIntent)
    }

    /**
     * Resets the discovery flow through init(0); onProtocolError calls it before finishing.
     */
    private fun stopAuthenticatorSearch() {
        ResolveInfoDiscoveryFlow.init(0)
    }

    /**
     * Only default-category matches for the base intent are returned, in a mutable list so
     * startAuthenticatorDiscovery can drop an entry in place.
     */
    private fun queryAuthenticatorActivities(): MutableList<ResolveInfo> {
        val intent: Intent = IntentBuilder.createBaseIntent()
        return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    }

    /**
     * Short flattened form of a component built from this package and the class's simple name,
     * sent as "componentName" in success results.
     */
    private val componentShortName: String
        get() = ComponentName(this, FidoClientActivity::class.java.simpleName).flattenToShortString()

    /**
     * The type is read twice, once into currentIntentType for later callbacks and once as the
     * local passed to processRequest. Any exception, including a missing extra, becomes a
     * PROTOCOL_ERROR result that finishes the activity.
     */
    private fun handleLaunchIntent() {
        try {
            readIntentType(intent)
            val type = getRequiredExtra(intent, "UAFIntentType")
            val requestJson = getRequiredExtra(intent, "message")
            AsmProtocolHandler.processRequest(this, type, requestJson)
        } catch (e: Exception) {
            onProtocolError(
                currentIntentType,
                e.message ?: "Unknown exception occurred",
                ErrorCode.PROTOCOL_ERROR
            )
        }
    }

    private fun startAuthenticatorDiscovery() {
        Logger.info("Starting getInfoFromAuthenticator cycle")
        // Set before discovery starts so that replies arriving during the pass are routed to
        // ResolveInfoDiscoveryFlow.
        discoveryInProgress = true
        val resolveInfoList = queryAuthenticatorActivities()
        for (resolveInfo in resolveInfoList) {
            // At most one entry with this exact activity class name is removed, and the break
            // leaves the loop right after the list is changed.
            if (resolveInfo.activityInfo.name == "com.samsung.android.authfw.asm.AsmActivity") {
                Logger.info("Found samsung authenticator, removing from list")
                resolveInfoList.remove(resolveInfo)
                break
            }
        }
        ResolveInfoDiscoveryFlow.startDiscovery(this, resolveInfoList)
    }

    /**
     * For the "Dereg" op the filtered list goes to the handler with no user choice; for any other
     * op the titles are shown for the user to pick.
     */
    override fun onComplete() {
        if (AsmProtocolHandler.getCurrentOp() == "Dereg") {
            AsmProtocolHandler.onAuthenticatorsDiscovered(filteredAuthenticators)
        } else {
            populateFragment(extractTitles(filteredAuthenticators))
        }
    }

    /**
     * Returns ApkKeyHasher's hash of the calling activity's package info, fetched with signatures,
     * and throws NameNotFoundException when that package cannot be found.
     */
    @SuppressLint("PackageManagerGetSignatures")
    @Throws(PackageManager.NameNotFoundException::class)
    override fun getVersionName(): String {
        val callingPackageName = this.callingActivity?.packageName
        val packageInfo = this.packageManager.getPackageInfo(callingPackageName, PackageManager.GET_SIGNATURES)
        return ApkKeyHasher.computeSigningHash(packageInfo)
    }

    override fun handleProtocolMessage(intentType: String, message: BaseProtocolMessage?, acceptedAAIDList: ArrayList<String>) {
        // The fragment is shown first so that view is already set when discovery ends in
        // onComplete and populateFragment runs.
        showAuthenticatorFragment(intentType, message, acceptedAAIDList)
        startAuthenticatorDiscovery()
    }

    override fun onProgress(index: Int) {
        // The index points into filteredAuthenticators, so it is only valid after
        // onAuthenticatorsFound has filled that list.
        val discoveredAuthenticator = filteredAuthenticators[index]
        AsmProtocolHandler.onAuthenticatorDiscovered(discoveredAuthenticator)
    }

    override fun onAuthenticatorsFound(authenticators: ArrayList<DiscoveredAuthenticator>) {
        // Ends the discovery phase and keeps only the authenticators that the handler allows.
        discoveryInProgress = false
        filteredAuthenticators = AsmProtocolHandler.getAllowedAuthenticators(authenticators)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // request code used when starting the ASM activity
        if (requestCode == 1995) {
            handleActivityResult(resultCode, data)
        } else {
            // Results for any other request code are left to the base activity.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fido_client)

        // Processing starts on every creation, and savedInstanceState is not checked.
        handleLaunchIntent()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(MainResIds.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            ViewIds.action_settings -> startActivity(Intent(this, SettingsActivity::class.java))
            ViewIds.action_save_message -> {
                val userView = findViewById<TextView>(ViewIds.username_view)
                MessageSaver.showSaveDialog(this, userView)
            }
        }
        // Both handled items still fall through, so the superclass's return value is what is
        // returned.
        return super.onOptionsItemSelected(item)
    }

    override fun onAuthenticatorSelected(authenticator: DiscoveredAuthenticator, asmRequestJson: String) {
        val resolveInfo = authenticator.resolveInfo
        // Without a resolveInfo nothing is launched and PROTOCOL_ERROR is reported instead.
        if (resolveInfo == null) {
            AsmProtocolHandler.sendError(ErrorCode.PROTOCOL_ERROR)
        } else {
            Logger.info("Sending ASM Request")
            // For CHECK_POLICY, NO_ERROR is sent through the handler, and the ASM activity is then
            // launched the same way as for other types.
            if (currentIntentType == UAFIntentType.CHECK_POLICY.name) {
                AsmProtocolHandler.sendError(ErrorCode.NO_ERROR)
            }
            // Request code 1995 is the value that onActivityResult checks to route the reply.
            startActivityForResult(IntentBuilder.createAuthIntent(resolveInfo, asmRequestJson), 1995)
        }
    }

    override fun onProtocolError(intentType: String, message: String, errorCode: ErrorCode) {
        val bundle = Bundle()
        // UAF_OPERATION maps to UAF_OPERATION_RESULT and CHECK_POLICY to CHECK_POLICY_RESULT; any
        // other type leaves "UAFIntentType" unset in the bundle.
        if (intentType == UAFIntentType.UAF_OPERATION.name) {
            bundle.putString("UAFIntentType", UAFIntentType.UAF_OPERATION_RESULT.name)
        } else if (intentType == UAFIntentType.CHECK_POLICY.name) {
            bundle.putString("UAFIntentType", UAFIntentType.CHECK_POLICY_RESULT.name)
        }
        bundle.putString("message", message)
        // The error code is stored as a Short here, while createResultBundle stores its code as an
        // Int.
        bundle.putShort("errorCode", errorCode.id.toShort())
        stopAuthenticatorSearch()
        finishWithResult(bundle, Activity.RESULT_CANCELED)
    }

    override fun showMessage(intentType: String, message: String) {
        // Finishes with RESULT_OK, using the payload key that createResultBundle chooses from the
        // intent type.
        finishWithResult(createResultBundle(intentType, message), Activity.RESULT_OK)
    }

}
