/*
 * Runs one FIDO UAF operation described by the launching Intent's extras, reports the outcome
 * through the shared FidoCallbacks listeners, and then finishes. onCreate starts work only when
 * the server settings select UAF 1.0. startOperation reads the extras, registers the available
 * authenticators and dispatches on the command. When Constants.isInterop is false, the work runs
 * in process through FidoAuthRequestHandler and the RegRequests or AuthRequests processors.
 * Otherwise an external UAF client is launched with request codes 1 to 4, and its results come
 * back through onActivityResult to per-operation handlers. Completed branches report to one
 * callback, dismiss the shared progress dialog and finish the activity.
 */
package com.bravora.fidoandroidclient.views

import secureauth.android.token.R
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat

import com.bravora.accepttobaseauthenticator.asm.BaseAsmAdapter
import com.bravora.accepttobaseauthenticator.interfaces.AuthenticatorListener
import com.bravora.accepttofidocore.client.AttestCert
import com.bravora.accepttofidocore.exceptions.UAFException
import com.bravora.accepttofidocore.messaging.client.UAFIntentType
import com.bravora.accepttofidocore.util.Constants
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.accepttofidocore.util.ErrorResponse
import com.bravora.accepttofidocore.util.UAFCallback
import com.bravora.fidoandroidclient.enums.AccepttoFIDOAuthenticator
import com.google.gson.Gson

import app.fido2.ServerSettings
import app.fido3.ApkKeyHasher
import app.fido3.AuthenticatorRegistry
import app.fido3.AvailabilityChecker
import app.fido3.FidoCallbacks
import app.fido4.AuthProgressDialog
import app.fido4.FidoAuthRequestHandler
import app.resources2.MainResIds
import app.resources2.ViewIds
import fido.protocol.FidoCommand
import fido.protocol.FidoVersion
import app.logging.Logger
import uaf.AuthRequests
import uaf.RegRequests

class AccepttoFIDOActivity : BaseActivity(), AuthenticatorListener {
    /**
     * The UAF request message taken from ARG_PREFETCH_REQUEST. Register, authenticate and
     * deregister unwrap it with !!, so it must be present for those commands.
     */
    private var prefetchRequest: String? = null
    /**
     * Assigned only in readIntentExtras, and read by both dispatchers. startOperation must
     * therefore read the extras before it dispatches.
     */
    private lateinit var op: FidoCommand
    /**
     * Resolved from the ARG_AUTHENTICATOR index. Register, authenticate and the availability check
     * require it to be non-null, and findAuthenticatorAdapter compares registry entries against
     * it.
     */
    private var authenticator: AccepttoFIDOAuthenticator? = null
    /**
     * Created in onCreate before any operation starts, so every callback and result handler can
     * call dismissProgress on it.
     */
    private lateinit var progressDialog: Dialog

    /**
     * Interop mode has no discover path. This reports PROTOCOL_ERROR on authenticatorsCallback,
     * the same listener that the standard discover path answers on, and then closes the activity.
     */
    private fun notifyDiscoverUnsupported() {
        val errorResponse = ErrorResponse(ErrorCode.PROTOCOL_ERROR, "Discover operation is not yet implemented for interop mode")

        FidoCallbacks.authenticatorsCallback?.onError(errorResponse)
        dismissProgress()
        finish()
    }

    /**
     * Reports the unsupported IsEnrolled command on authenticatorsCallback. The standard
     * checkEnrollment answers on regCallback instead.
     */
    private fun notifyIsEnrolledUnsupported() {
        val errorResponse = ErrorResponse(ErrorCode.PROTOCOL_ERROR, "IsEnrolled operation is not yet implemented for interop mode")

        FidoCallbacks.authenticatorsCallback?.onError(errorResponse)
        dismissProgress()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_acceptto_fido)
        progressDialog = AuthProgressDialog(this)

        // Only FIDO UAF 1.0 starts an operation. For any other version the layout stays on screen
        // and nothing runs. Exceptions thrown while starting, such as a missing package, an
        // invalid op or a missing authenticator, only produce a toast, and the activity is not
        // finished.
        when (ServerSettings.getFidoVersion()) {
            FidoVersion.FidoVersionFidoUAF10 -> {
                try {
                    startOperation()
                    return
                } catch (e: PackageManager.NameNotFoundException) {
                    showError(e, "package name not found")
                    return
                } catch (e: Exception) {
                    showError(e, "Something went wrong")
                    return
                }
            }
            else -> {
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(MainResIds.main, menu)
        return true
    }

    /**
     * Settings opens SettingsActivity. Discover launches the external client with request code 1,
     * and its result is only logged by handleDiscoverResult. Both cases still fall through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            ViewIds.action_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }

            ViewIds.action_discover -> {
                startDiscover()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Only the default back handling runs, so no FidoCallbacks listener is told that the operation
     * ended.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Called through AuthenticatorListener. The progress dialog appears only once this event
     * fires, not when the operation starts.
     */
    override fun onAuthenticatorEvent() {
        showProgressDialog()
    }

    /**
     * Request codes match the startActivityForResult calls: 1 is discover, 2 register, 3
     * authenticate and 4 deregister.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            // For register, authenticate and deregister a null result Intent is reported to the
            // caller as an error. Otherwise it is turned into a UAFException so that it shows the
            // server-response toast instead of reaching the handlers.
            if (data == null) {
                if (requestCode in 2..4) {
                    val errorResponse = ErrorResponse(ErrorCode.UNKNOWN, "Activity result does not contain needed data")
                    FidoCallbacks.stringCallback?.onError(errorResponse)
                    dismissProgress()
                    finish()
                    return
                }
                // Reached for request code 1 or an unknown code. It is caught just below and only
                // shows the server-response toast, leaving the activity open.
                throw UAFException("Activity result does not contain needed data")
            }

            when (requestCode) {
                1 -> handleDiscoverResult(resultCode, data)
                2 -> handleRegisterResult(resultCode, data)
                3 -> handleAuthenticateResult(resultCode, data)
                4 -> handleDeregisterResult(resultCode, data)
                else -> {
                    // Results this activity did not start are passed to the superclass so its own
                    // handling still runs.
                    super.onActivityResult(requestCode, resultCode, data)
                    Logger.debug("Unknown result code")
                }
            }

        } catch (e: UAFException) {
            showError(e, getString(R.string.server_response_error))
        } catch (e: Exception) {
            showError(e, getString(R.string.unknown_error))
        }
    }

    private fun readIntentExtras() {
        if (intent.extras == null) {
            val errorResponse = ErrorResponse(ErrorCode.PROTOCOL_ERROR, "Intent extras are not present")
            FidoCallbacks.stringCallback?.onError(errorResponse)
            dismissProgress()
            finish()
        }

        val extras = intent.extras
        if (extras != null) {
            this.prefetchRequest = extras.getString("ARG_PREFETCH_REQUEST")
            // getInt returns 0 when the key is missing. Any code that FidoCommand.fromCode cannot
            // map throws a UAFException, which onCreate turns into a toast.
            this.op = FidoCommand.fromCode(extras.getInt("ARG_OPERATION"))
                ?: throw UAFException("invalid op passed to AccepttoFIDOActivity")
            extras.getString("ARG_USERNAME")

            // Lookup through the index operator. Register and authenticate reject a null result
            // with a UAFException.
            authenticator = AccepttoFIDOAuthenticator[extras.getInt("ARG_AUTHENTICATOR")]
        }

    }

    /**
     * The extras must be read first so op and authenticator are set. The registry must be filled
     * before dispatch because findAuthenticatorAdapter reads registeredAuthenticators().
     */
    private fun startOperation() {
        readIntentExtras()
        AuthenticatorRegistry.registerAvailableAuthenticators()
        dispatchOperation()
    }

    /**
     * Asks the external UAF client for discovery data. The result arrives in onActivityResult
     * under request code 1.
     */
    private fun startDiscover() {
        val fidoIntent = createFidoIntent()
        val bundle = Bundle()
        bundle.putString("UAFIntentType", UAFIntentType.DISCOVER.name)
        fidoIntent.putExtras(bundle)
        startActivityForResult(fidoIntent, 1)
    }

    private fun dismissProgress() {
        progressDialog.dismiss()
    }

    /**
     * Constants.isInterop chooses between an external UAF client activity (interop) and the
     * in-process request handler.
     */
    private fun dispatchOperation() {
        if (Constants.isInterop) {
            dispatchInterop()
        } else {
            dispatchStandard()
        }
    }

    /**
     * Commands not listed here are ignored: no callback fires and the activity stays open.
     */
    private fun dispatchStandard() {
        when (op) {
            FidoCommand.REGISTER -> startRegister()
            FidoCommand.AUTHENTICATE -> startAuthenticate()
            FidoCommand.DEREGISTER -> startDeregister()
            FidoCommand.DISCOVER -> startDiscoverOperation()
            FidoCommand.IS_ENROLLED -> checkEnrollment()
            FidoCommand.IS_AVAILABLE_ON_DEVICE -> checkAuthenticatorSupport()
            else -> {
            }
        }
    }

    /**
     * Register, authenticate and deregister go to the external client. Discover and IsEnrolled are
     * reported as unsupported. The availability check is the same as in the standard path.
     */
    private fun dispatchInterop() {
        when (op) {
            FidoCommand.REGISTER -> startInteropRegister()
            FidoCommand.AUTHENTICATE -> startInteropAuthenticate()
            FidoCommand.DEREGISTER -> startInteropDeregister()
            FidoCommand.DISCOVER -> notifyDiscoverUnsupported()
            FidoCommand.IS_ENROLLED -> notifyIsEnrolledUnsupported()
            FidoCommand.IS_AVAILABLE_ON_DEVICE -> checkAuthenticatorSupport()
            else -> {
            }
        }
    }

    /**
     * The dialog is made non-cancelable so a tap cannot close it mid-operation. SRC_IN tints the
     * indeterminate drawable with the app color while keeping its shape.
     */
    private fun showProgressDialog() {
        progressDialog.show()
        progressDialog.setCancelable(false)

        val progressBar = progressDialog.findViewById<ProgressBar>(ViewIds.pin_progress_bar)
        val color = ContextCompat.getColor(this, R.color.accepttoFidoProgressDialog)

        progressBar.indeterminateDrawable
            .setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * In-process registration. The handler produces a UAF message, runRegister sends it to
     * processRegResponse, and deliverResponse reports the result. The UAFException thrown when no
     * authenticator is set propagates to onCreate's catch.
     */
    private fun startRegister() {
        if (authenticator == null) {
            throw UAFException("Authenticator not passed to AccepttoFIDOActivity")
        } else {
            FidoAuthRequestHandler(
                this,
                FidoCommand.REGISTER,
                prefetchRequest!!,
                authenticator!!.authenticatorName,
                object : UAFCallback<String> {
                    override fun onResponse(response: String) {
                        runRegister(response)
                    }

                    override fun onError(errorResponse: ErrorResponse) {
                        Logger.error("Client error on reg")
                        FidoCallbacks.stringCallback?.onError(errorResponse)
                        dismissProgress()
                        this@AccepttoFIDOActivity.finish()
                    }
                }).dispatchIntent()
        }
    }

    /**
     * Same flow as registration, but the handler's message goes through runAuthenticate to
     * processAuthResponse.
     */
    private fun startAuthenticate() {
        if (authenticator == null) {
            throw UAFException("Authenticator not passed to AccepttoFIDOActivity")
        } else {
            FidoAuthRequestHandler(
                this,
                FidoCommand.AUTHENTICATE,
                prefetchRequest!!,
                authenticator!!.authenticatorName,
                object : UAFCallback<String> {
                    override fun onResponse(response: String) {
                        runAuthenticate(response)
                    }

                    override fun onError(errorResponse: ErrorResponse) {
                        Logger.error("Client error on auth")
                        FidoCallbacks.stringCallback?.onError(errorResponse)
                        dismissProgress()
                        this@AccepttoFIDOActivity.finish()
                    }
                }).dispatchIntent()
        }
    }

    /**
     * No authenticator is needed, so an empty name is passed. On success the caller receives the
     * literal "Success" rather than the handler's response.
     */
    private fun startDeregister() {
        FidoAuthRequestHandler(
            this,
            FidoCommand.DEREGISTER,
            prefetchRequest!!,
            "",
            object : UAFCallback<String> {
                override fun onResponse(response: String) {
                    FidoCallbacks.stringCallback?.onResponse("Success")
                    dismissProgress()
                    this@AccepttoFIDOActivity.finish()
                }

                override fun onError(errorResponse: ErrorResponse) {
                    Logger.error("Client error on dereg")
                    FidoCallbacks.stringCallback?.onError(errorResponse)
                    dismissProgress()
                    this@AccepttoFIDOActivity.finish()
                }
            }).dispatchIntent()
    }

    /**
     * Sends an empty request and name. The JSON response is parsed into a list of authenticators;
     * AuthenticatorListTypeToken supplies the full generic type that Gson needs because of type
     * erasure.
     */
    private fun startDiscoverOperation() {
        FidoAuthRequestHandler(
            this, FidoCommand.DISCOVER, "", "",
            object : UAFCallback<String> {
                override fun onResponse(response: String) {
                    val discoveredAuthenticators =
                        Gson().fromJson<ArrayList<AccepttoFIDOAuthenticator>>(
                            response,
                            AuthenticatorListTypeToken().type
                        )
                    FidoCallbacks.authenticatorsCallback?.onResponse(discoveredAuthenticators)
                    dismissProgress()
                    this@AccepttoFIDOActivity.finish()

                }

                override fun onError(errorResponse: ErrorResponse) {
                    FidoCallbacks.authenticatorsCallback?.onError(errorResponse)
                    dismissProgress()
                    this@AccepttoFIDOActivity.finish()
                }
            }
        ).dispatchIntent()
    }

    /**
     * Only logs and toasts. It neither notifies a callback nor finishes the activity.
     */
    private fun showError(exception: Exception, message: String) {
        printException(exception)
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Used for interop register and deregister. Channel bindings are sent as an empty JSON object
     * string.
     */
    private fun createOperationIntent(message: String, facetId: String?): Intent {
        val fidoIntent = createFidoIntent()
        val bundle = Bundle()
        bundle.putString("message", message)
        bundle.putString("UAFIntentType", UAFIntentType.UAF_OPERATION.name)
        bundle.putString("channelBindings", "{}")
        bundle.putString("facetID", facetId)
        fidoIntent.putExtras(bundle)
        return fidoIntent
    }

    /**
     * Unlike createOperationIntent, channel bindings travel here as a Serializable HashMap under
     * the same key.
     */
    private fun createAuthenticateIntent(
        message: String,
        channelBindings: HashMap<String, String>,
        facetId: String?
    ): Intent {
        val fidoIntent = createFidoIntent()
        val bundle = Bundle()
        bundle.putString("message", message)
        bundle.putString("UAFIntentType", UAFIntentType.UAF_OPERATION.name)
        bundle.putSerializable("channelBindings", channelBindings)
        bundle.putString("facetID", facetId)
        fidoIntent.putExtras(bundle)
        return fidoIntent
    }

    /**
     * The facet ID is a hash of this app's signing data. getPackageInfo can throw
     * NameNotFoundException, which onCreate catches; the result returns under request code 2.
     */
    private fun startInteropRegister() {
        val facetId = ApkKeyHasher.computeSigningHash(getSignedPackageInfo())
        startActivityForResult(createOperationIntent(prefetchRequest!!, facetId), 2)
    }

    private fun startInteropAuthenticate() {
        val facetId = ApkKeyHasher.computeSigningHash(getSignedPackageInfo())
        val channelBindings = HashMap<String, String>()
        // Binds the request to the tlsServerCertificate value that AttestCert exposes.
        channelBindings["tlsServerCertificate"] = AttestCert.base64DERCert

        startActivityForResult(
            createAuthenticateIntent(
                prefetchRequest!!,
                channelBindings,
                facetId
            ), 3
        )
    }

    private fun startInteropDeregister() {
        val facetId = ApkKeyHasher.computeSigningHash(getSignedPackageInfo())
        startActivityForResult(
            createOperationIntent(
                prefetchRequest!!,
                facetId
            ), 4
        )
    }

    /**
     * On RESULT_OK, the client's "message" extra goes through runAuthenticate. If that extra is
     * missing, nothing is reported and the activity stays open. Result codes other than OK and
     * CANCELED are ignored.
     */
    private fun handleAuthenticateResult(resultCode: Int, data: Intent) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val message = data.getStringExtra("message")
                if (message != null) {
                    runAuthenticate(message)
                }
            }
            Activity.RESULT_CANCELED -> {
                val errorResponse = ErrorResponse(ErrorCode.UNKNOWN, "Authenticate operation failed")
                FidoCallbacks.stringCallback?.onError(errorResponse)
                dismissProgress()
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * Shared by the in-process and interop authenticate paths. Both converge here once a UAF
     * response message exists.
     */
    private fun runAuthenticate(message: String) {
        // The authentication response is processed. On error it is logged and reported to the
        // caller.
        AuthRequests.processAuthResponse(this, message, object : UAFCallback<String> {
            override fun onResponse(response: String) {
                deliverResponse(response)
            }

            override fun onError(errorResponse: ErrorResponse) {
                Logger.error(
                    "Error occurred with code " + errorResponse.errorCode.name + " and description "
                            + errorResponse.errorDescription
                )
                FidoCallbacks.stringCallback?.onError(errorResponse)
                dismissProgress()
                this@AccepttoFIDOActivity.finish()
            }
        })
    }

    /**
     * The package info with its signatures is the input to ApkKeyHasher.computeSigningHash for the
     * facet ID.
     */
    @SuppressLint("PackageManagerGetSignatures")
    private fun getSignedPackageInfo(): PackageInfo {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
    }

    /**
     * Scans every registered authenticator, so if several entries match, the last one wins.
     * Returns null when none match.
     */
    private fun findAuthenticatorAdapter(): BaseAsmAdapter? {
        var adapter: BaseAsmAdapter? = null

        AuthenticatorRegistry.registeredAuthenticators().forEach {
            if (it.authenticator == authenticator) adapter = it.asmAdapter
        }

        return adapter
    }

    /**
     * Answers on regCallback: a Boolean when an adapter exists, or NO_SUITABLE_AUTHENTICATOR when
     * no registry entry matches the chosen authenticator.
     */
    private fun checkEnrollment() {
        val authenticatorAdapter = findAuthenticatorAdapter()

        if (authenticatorAdapter != null) {
            // The adapter checks enrollment for this app's facet, derived from the same signing
            // hash used by the interop intents.
            val enrolled =
                authenticatorAdapter.isEnrolled(
                    this,
                    ApkKeyHasher.computeSigningHash(getSignedPackageInfo())
                )

            // send result

            FidoCallbacks.regCallback?.onResponse(enrolled)

            dismissProgress()
            finish()
        } else {
            val errorResponse = ErrorResponse(
                ErrorCode.NO_SUITABLE_AUTHENTICATOR,
                "Authenticator of specified type not enrolled on your device"
            )
            // This branch reports the error, dismisses the dialog and finishes the activity.
            FidoCallbacks.regCallback?.onError(errorResponse)
            dismissProgress()
            finish()
        }
    }

    /**
     * Answers on deregCallback with true or false. authenticator must already be resolved, because
     * a null value throws at !!, and onCreate's catch turns that into a toast.
     */
    private fun checkAuthenticatorSupport() {
        if (AvailabilityChecker.isAuthenticatorAvailable(authenticator!!, this)) {
            FidoCallbacks.deregCallback?.onResponse(true)
        } else {
            FidoCallbacks.deregCallback?.onResponse(false)
        }

        dismissProgress()
        finish()
    }

    /**
     * Uses the FIDO UAF client intent action, category and MIME type, so Android resolves it to
     * any installed activity that declares that filter.
     */
    private fun createFidoIntent(): Intent {
        val intent = Intent("org.fidoalliance.intent.FIDO_OPERATION")
        intent.addCategory("android.intent.category.DEFAULT")
        intent.type = "application/fido.uaf_client+json"
        return intent
    }

    /**
     * On RESULT_OK, the "message" extra is logged and, if present, processed by runRegister. A
     * missing message leaves the activity open without a callback.
     */
    private fun handleRegisterResult(resultCode: Int, data: Intent) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val uafMessage = data.getStringExtra("message")

                Logger.debug("UAFMessageOut: $uafMessage")

                if (uafMessage != null) {
                    runRegister(uafMessage)
                }
            }
            Activity.RESULT_CANCELED -> {
                val errorResponse =
                    ErrorResponse(ErrorCode.UNKNOWN, "Register operation failed")
                FidoCallbacks.stringCallback?.onError(errorResponse)
                dismissProgress()
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * Shared by the in-process and interop register paths. A success goes through deliverResponse,
     * and an error is logged, reported, and then closes the activity.
     */
    private fun runRegister(uafMessage: String) {

        RegRequests.processRegResponse(this, uafMessage, object : UAFCallback<String> {
            override fun onResponse(response: String) {
                deliverResponse(response)
            }

            override fun onError(errorResponse: ErrorResponse) {
                Logger.error(
                    "Error occurred with code " + errorResponse.errorCode.name + " and description "
                            + errorResponse.errorDescription
                )
                FidoCallbacks.stringCallback?.onError(errorResponse)
                dismissProgress()
                this@AccepttoFIDOActivity.finish()
            }
        })
    }

    /**
     * Only checks that "message" is present; its content is not passed on. The caller receives
     * "Success".
     */
    private fun handleDeregisterResult(resultCode: Int, data: Intent) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val message = data.getStringExtra("message")
                if (message != null) {
                    FidoCallbacks.stringCallback?.onResponse("Success")
                    dismissProgress()
                    finish()
                }
            }
            Activity.RESULT_CANCELED -> {
                val errorResponse = ErrorResponse(ErrorCode.UNKNOWN, "Authenticate operation failed")
                FidoCallbacks.stringCallback?.onError(errorResponse)
                dismissProgress()
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * Only logs the outcome. No callback fires and the activity is not finished.
     */
    private fun handleDiscoverResult(resultCode: Int, data: Intent) {
        when (resultCode) {
            Activity.RESULT_OK -> {
                val result = data.getStringExtra("discoveryData")
                Logger.debug(result)
            }
            Activity.RESULT_CANCELED -> Logger.debug("Operation failed or something")
            else -> {
            }
        }
    }

    private fun printException(e: Exception) {
        e.printStackTrace()
    }

    /**
     * Common success exit for register and authenticate. It hands the processed response string to
     * stringCallback and closes the activity.
     */
    private fun deliverResponse(result: String) {
        Logger.debug("Response: $result")

        FidoCallbacks.stringCallback?.onResponse(result)

        dismissProgress()
        finish()
    }
}
