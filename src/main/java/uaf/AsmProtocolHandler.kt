package uaf

import app.fido.callback.AuthCallback
import app.fido3.AsmResponseParser
import app.fido3.UafMessageValidator
import com.bravora.accepttofidocore.crypto.Base64url
import com.bravora.accepttofidocore.exceptions.UAFClientException
import com.bravora.accepttofidocore.exceptions.UAFException
import com.bravora.accepttofidocore.messaging.AuthenticationRequest
import com.bravora.accepttofidocore.messaging.AuthenticationResponse
import com.bravora.accepttofidocore.messaging.AuthenticatorRegistrationAssertion
import com.bravora.accepttofidocore.messaging.AuthenticatorSignAssertion
import com.bravora.accepttofidocore.messaging.ChannelBinding
import com.bravora.accepttofidocore.messaging.DeregistrationRequest
import com.bravora.accepttofidocore.messaging.FinalChallengeParams
import com.bravora.accepttofidocore.messaging.RegistrationRequest
import com.bravora.accepttofidocore.messaging.RegistrationResponse
import com.bravora.accepttofidocore.messaging.Version
import com.bravora.accepttofidocore.messaging.asm.ASMRequest
import com.bravora.accepttofidocore.messaging.asm.ASMResponse
import app.status.AsmStatus
import com.bravora.accepttofidocore.messaging.asm.Request
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticateIn
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticateOut
import com.bravora.accepttofidocore.messaging.asm.obj.DeregisterIn
import com.bravora.accepttofidocore.messaging.asm.obj.RegisterIn
import com.bravora.accepttofidocore.messaging.asm.obj.RegisterOut
import com.bravora.accepttofidocore.messaging.client.UAFIntentType
import com.bravora.accepttofidocore.messaging.client.UAFMessage
import com.bravora.accepttofidocore.util.ErrorCode
import com.bravora.fidoandroidclient.models.DiscoveredAuthenticator
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.AAID
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.BaseProtocolMessage
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.DeregProtocolMessage
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.DeregisterResponse
import com.bravora.fidoandroidclient.models.uafProtocolMessageModels.RegAuthProtocolMessage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import app.logging.Logger
import org.json.JSONArray

/**
 * Process-wide singleton: all fields below hold the state of one in-flight operation, so a new
 * processRequest overwrites the state of any earlier operation that has not finished.
 */
object AsmProtocolHandler {

    /**
     * Set on every processRequest; sendError and the request builders read it, so calling the
     * discovery or response callbacks before processRequest fails on an uninitialized lateinit.
     */
    private lateinit var clientCommunicationModule: AuthCallback

    private lateinit var intentType: String
    private lateinit var uafMessage: String
    /**
     * One of "Reg", "Auth", "Dereg" or "GetInfo" as read from the message header; every builder
     * and response path switches on this exact string.
     */
    private lateinit var currentOp: String

    /**
     * Holds the first AAID string of each accepted policy entry, in policy order;
     * matchAuthenticators follows this order when dispatching.
     */
    private var acceptedAaidStrings = ArrayList<String>()
    /**
     * The entries of every accepted group of the policy, in policy order; buildAuthenticateArgs
     * reads keyIDs from the entry of the dispatched authenticator.
     */
    private var acceptedAaidPolicy = ArrayList<AAID>()
    /**
     * AAID of the authenticator whose ASM request is being built.
     */
    private var dispatchedAaid: String? = null
    private lateinit var disallowedAAIDList: List<String>

    private lateinit var regRequest: RegistrationRequest
    private lateinit var authRequest: AuthenticationRequest

    private lateinit var fcParamsBase64: String

    private val gson: Gson = GsonBuilder().create()

    /**
     * This function will continue processing a UAF operation
     * This will parse a request from server, and make query
     * the authenticators on the device to know which ones are usable
     *
     * @param opName The intent type of the request
     * @param uafRequest The request to process
     */
    fun processRequest(clientCommunicator: AuthCallback, opName: String, uafRequest: String ) {
        // Stored before parsing so that sendError in the catch blocks below has a callback to
        // report through.
        this.clientCommunicationModule = clientCommunicator

        try {
            // If handleIntent throws before intentType is assigned, sendError itself fails on the
            // uninitialized lateinit; intentType is assigned as the first step of handleIntent.
            handleIntent(opName, uafRequest)
        } catch (e: UAFClientException) {
            e.printStackTrace()
            // Client exceptions carry their own error code, for example NO_SUITABLE_AUTHENTICATOR;
            // any other failure is reported as UNKNOWN.
            sendError(e.errorCode)
        } catch (e: Exception) {
            e.printStackTrace()
            sendError(ErrorCode.UNKNOWN)
        }
    }

    /**
     * This function executes when the client receives the list of authenticators on the device
     *
     * This will parse the current operation, and dispatch to the appropriate operation handler
     *
     * @param authenticatorsFound The list of authenticators discovered on the device
     */
    fun onAuthenticatorsDiscovered(authenticatorsFound: ArrayList<DiscoveredAuthenticator>) {
        try {
            // Any failure here, including a disallowed AAID or a malformed request, is reported as
            // PROTOCOL_ERROR, while the single-authenticator path below reports UNKNOWN.
            processDiscovered(authenticatorsFound)
        } catch (e: Exception) {
            e.printStackTrace()
            sendError(ErrorCode.PROTOCOL_ERROR)
        }
    }

    /**
     * This function is called when only   one single authenticator was discovered
     * IE if a single authenticator should be directly launched and request sent
     *
     * @param authenticator The authenticator to dispatch an operation to
     */
    fun onAuthenticatorDiscovered(authenticator: DiscoveredAuthenticator) {
        try {
            dispatchAuthenticator(authenticator)
        } catch (e: Exception) {
            e.printStackTrace()
            sendError(ErrorCode.UNKNOWN)
        }
    }

    /**
     * This function executes when the client receives the resulting ASM Authenticator's response
     *
     * This will parse the response and send the result to the client
     *
     * @param asmResponse The response based of the client specs
     */
    fun onAuthenticatorResponse(asmResponse: String) {
        // currentOp selects the type that responseData is parsed into, so it must still be the op
        // of the request that produced this response.
        val response = AsmResponseParser.parseAsmResponse(asmResponse, currentOp)

        // Only the OK status produces a client result; every other ASM status is reported as
        // UNKNOWN, and the ASM code is logged only.
        if (response.statusCode == AsmStatus.UAF_ASM_STATUS_OK.code) {
            Logger.info("Response received from authenticator")
            sendResponse(response)
        } else {
            Logger.warning("DiscoveredAuthenticator returned response code ${response.statusCode}")
            sendError(ErrorCode.UNKNOWN)
        }
    }

    /**
     * This function will send an error result back to the client
     *
     * @param errorCode The error code object to send back
     */
    fun sendError(errorCode: ErrorCode) {
        clientCommunicationModule.onProtocolError(intentType, "Unable to complete authentication, please install or configure your asm", errorCode)
    }

    fun getCurrentOp(): String {
        return currentOp
    }

    /**
     * This function will filter the list of authenticators
     *
     * @param authenticatorsFound The list of authenticators to filter
     *
     * @return The filtered list
     */
    fun getAllowedAuthenticators(authenticatorsFound: ArrayList<DiscoveredAuthenticator>): ArrayList<DiscoveredAuthenticator> {
        // Filtering keeps device order, unlike matchAuthenticators, which follows the order of the
        // accepted AAIDs.
        val filtered = filterAllowed(authenticatorsFound)
        // An empty result is an error for Reg and Auth but allowed for Dereg.
        checkAuthenticatorsFound(filtered)

        return filtered
    }

    /**
     * This function will create a list of all the accepted AAIDs from the current protocol message
     *
     * @param baseProtocolMessage The message to parse
     *
     * @return List of the accepted AAIDs
     */
    private fun getAcceptedAaidList(baseProtocolMessage: BaseProtocolMessage): ArrayList<String> {
        val acceptedAaids = ArrayList<String>()

        val acceptedAaidList = getAcceptedAaids(baseProtocolMessage)

        acceptedAaidList.forEach {
            acceptedAaids.add(it)
        }

        // Empty accepted lists abort processing; for Dereg this means a message with no
        // authenticators is rejected here.
        if (acceptedAaids.isEmpty()) {
            throw UAFException("No accepted authenticators in request")
        }

        return acceptedAaids
    }

    /**
     * This function will extract the disallowed AAIDs from the protocol message
     *
     * @param baseMessage The Base Protocol message to parse
     *
     * @return The list of disallowed AAIDs
     */
    private fun getDisallowedAaidList(baseMessage: BaseProtocolMessage): List<String> {
        return when (baseMessage) {
            is RegAuthProtocolMessage -> getDisallowedAaids(baseMessage)
            else -> ArrayList()
        }
    }

    /**
     * This function will handle processing the protocol message
     *
     * @param baseProtocolMessage The base protocol message to handle
     */
    private fun setCurrentMessage(baseProtocolMessage: BaseProtocolMessage?) {
        // A null message, as for DISCOVER, leaves currentOp, the AAID lists and the policy from
        // any earlier request unchanged.
        baseProtocolMessage?.let {
            currentOp = it.header.op.id
            // Must run after currentOp is set, because the AAID extraction works from the same
            // message.
            acceptedAaidStrings = getAcceptedAaidList(baseProtocolMessage)
            disallowedAAIDList = getDisallowedAaidList(baseProtocolMessage)

            if (it is RegAuthProtocolMessage) {
                // Entries of every accepted group are kept for key lookups, like
                // acceptedAaidStrings.
                acceptedAaidPolicy = ArrayList(it.policy.accepted.flatten())
            }
        }
    }

    /**
     * This function will compile a list of all the accepted AAIDs
     *
     * @param baseProtocolMessage The Message to parse
     *
     * @return The list of accepted AAIDs
     */
    private fun getAcceptedAaids(baseProtocolMessage: BaseProtocolMessage): List<String> {
        return when (baseProtocolMessage) {
            is RegAuthProtocolMessage -> getAcceptedAaidsFromPolicy(baseProtocolMessage)
            else -> getDeregAaids(baseProtocolMessage as DeregProtocolMessage)
        }
    }

    /**
     * This function will extract the Disallowed AAIDs from a RegAuth Message
     *
     * @param regAuthProtocolMessage The message to parse
     *
     * @return The list of AAIDs
     */
    private fun getDisallowedAaids(regAuthProtocolMessage: RegAuthProtocolMessage): List<String> {
        // Policies without a disallowed list yield an empty list, so nothing is blocked.
        return if (regAuthProtocolMessage.policy.disallowed != null) {
            extractAaids(regAuthProtocolMessage.policy.disallowed)
        } else {
            ArrayList()
        }
    }

    /**
     * This function will extract the accepted list of AAIDs from a RegAuth message
     *
     * @param regAuthProtocolMessage The message to parse
     *
     * @return List of AAIDs that are allowed
     */
    private fun getAcceptedAaidsFromPolicy(regAuthProtocolMessage: RegAuthProtocolMessage): List<String> {
        return flattenAaids(regAuthProtocolMessage.policy.accepted)
    }

    /**
     * This function will turn a 2d list of AAID objects to a 1d list of AAID string IDs
     *
     * @param aaids The list of lists of AAID objects
     *
     * @return A flattened list of AAID string IDs
     */
    private fun flattenAaids(aaids: List<List<AAID>>): List<String> {
        val aaidList = ArrayList<String>()

        // Groups are concatenated in order; duplicates across groups are kept, so
        // matchAuthenticators can dispatch the same authenticator more than once.
        aaids.forEach {
            aaidList.addAll(extractAaids(it))
        }

        return aaidList
    }

    /**
     * This function will extract the first AAID string ID of each AAID object
     *
     * @param aaids The list of AAIDs to extract from
     *
     * @return A list of AAID string IDs
     */
    private fun extractAaids(aaids: List<AAID>): List<String> {
        val aaidList = ArrayList<String>()

        aaids.forEach {
            // Each AAID object contributes only its first ID; an empty ID list throws
            // IndexOutOfBoundsException.
            aaidList.add(it.aaid[0])
        }

        return aaidList
    }

    /**
     * This function will extract a list of AAIDs from a Dereg Protocol message
     *
     * @param deregProtocolMessage The Dereg Message to get the list of IDs from
     *
     * @return List of AAID string IDs
     */
    private fun getDeregAaids(deregProtocolMessage: DeregProtocolMessage): List<String> {
        val aaidList = ArrayList<String>()

        deregProtocolMessage.authenticators.forEach {
            aaidList.add(it.aaid)
        }

        return aaidList
    }

    /**
     * This function will compare the list of authenticators on the device
     *  to the list of accepted AAIDs, and returns a list of found authenticators
     *
     * @param authenticators The list of authenticators on the device
     *
     * @return List of authenticators that were on both this list, and the list of accepted IDs
     */
    private fun matchAuthenticators(authenticators: ArrayList<DiscoveredAuthenticator>): List<DiscoveredAuthenticator> {
        val activeAuthenticators = ArrayList<DiscoveredAuthenticator>()
        // Each accepted AAID yields at most one device authenticator, the first with that AAID;
        // for example, accepted [A, B] against device [B, A] gives [A, B].
        acceptedAaidStrings.forEach { aaid ->
            findAuthenticatorByAaid(aaid, authenticators)?.let {
                activeAuthenticators.add(it)
            }
        }

        return activeAuthenticators
    }

    /**
     * This function will look both this list and compare IDs to find an auth by the ID
     *
     * @param aaid The ID to search for
     * @param authenticatorInfos The list of authenticators
     *
     * @return The found authenticator if found
     */
    private fun findAuthenticatorByAaid(aaid: String, authenticatorInfos: ArrayList<DiscoveredAuthenticator>): DiscoveredAuthenticator? {
        for (authenticatorInfo in authenticatorInfos) {
            if (aaid == authenticatorInfo.authenticator.aaid) {
                return authenticatorInfo
            }
        }

        return null
    }

    /**
     * This function will filter a list of authenticators based on if the authenticator is in the accepted list
     *
     * @param authenticatorsFound The list of authenticators to filter
     *
     * @return The filtered list of authenticators
     */
    private fun filterAllowed(authenticatorsFound: ArrayList<DiscoveredAuthenticator>): ArrayList<DiscoveredAuthenticator> {
        Logger.info("Filtering authenticators")

        val allowed = ArrayList<DiscoveredAuthenticator>()

        authenticatorsFound.forEach { authInfo ->
            if (acceptedAaidStrings.contains(authInfo.authenticator.aaid)) {
                Logger.info("Allowed authenticator: ${authInfo.authenticator.aaid}")
                allowed.add(authInfo)
            }
        }

        return allowed
    }

    /**
     * This function will search the lists of AAIDs, and search for discovered authenticators, and send them off to have
     *  get asmResponse. If none match, an empty response is sent to the client.
     *
     * @param authenticatorInfos The list of discovered authenticators from the device
     */
    private fun processDiscovered(authenticatorInfos: ArrayList<DiscoveredAuthenticator>) {
        val allowedAuthenticatorsInfo = matchAuthenticators(authenticatorInfos)

        // When nothing matches, a status-0 response is sent to the client; the loop that follows
        // then has nothing to dispatch.
        if (allowedAuthenticatorsInfo.isEmpty()) {
            val response = ASMResponse<Any>()
            // The code treats 0 as a success status.
            response.statusCode = 0
            sendResponse(response)
        }
        allowedAuthenticatorsInfo.forEach { authInfo ->
            dispatchAuthenticator(authInfo)
        }
    }

    /**
     * This function will prepare the authenticator and send a message to the callback to handle
     *
     * @param authenticatorInfo The authenticator to query for
     */
    private fun dispatchAuthenticator(authenticatorInfo: DiscoveredAuthenticator) {
        // Checked at dispatch time, so a disallowed authenticator that is also accepted raises an
        // exception instead of being skipped silently.
        if (disallowedAAIDList.contains(authenticatorInfo.authenticator.aaid)) {
            throw UAFException("DiscoveredAuthenticator is disallowed")
        }

        dispatchedAaid = authenticatorInfo.authenticator.aaid
        val json = getAsmRequestJson(authenticatorInfo.authenticator.authenticatorIndex)

        Logger.info("ASM Request: $json")

        // With several matches this callback runs once per authenticator, and every request is
        // built from the same shared state.
        clientCommunicationModule.onAuthenticatorSelected(authenticatorInfo, json)
    }

    /**
     * This function will get the ASM request for the operation
     *
     * @param authenticatorIndex The authenticator to send the request to
     *
     * @return The json string for the ASM request
     */
    private fun getAsmRequestJson(authenticatorIndex: Int): String {
        return when (currentOp) {
            "Reg" -> getAsmRegRequestJson(authenticatorIndex)
            "Auth" -> getAsmAuthRequestJson(authenticatorIndex)
            "Dereg" -> getAsmDeregRequestJson(authenticatorIndex)
            else -> throw UAFException("Invalid operation set in getAsmRequestJson")
        }
    }

    /**
     * This function will build the ASM Reg request and convert to json
     *
     * @param authenticatorIndex The authenticator to send the request to
     *
     * @return The json string for the ASM request
     */
    private fun getAsmRegRequestJson(authenticatorIndex: Int): String {
        return gson.toJson(buildRegisterRequest(authenticatorIndex))
    }

    /**
     * This function will build the ASM Auth request and convert to json
     *
     * @param authenticatorIndex The authenticator to send the request to
     *
     * @return The json string for the ASM request
     */
    private fun getAsmAuthRequestJson(authenticatorIndex: Int): String {
        return gson.toJson(buildAuthRequest(authenticatorIndex))
    }

    /**
     * This function will build the ASM Deregister request
     *
     * @param authenticatorIndex The authenticator to send the request to
     *
     * @return the ASM request object
     */
    private fun getAsmDeregRequest(authenticatorIndex: Int): ASMRequest<DeregisterIn> {
        // The UAF message holds the protocol array as a JSON string, so it is parsed twice; only
        // the first request is used.
        val deregistrationRequests =
            gson.fromJson(
                gson.fromJson(uafMessage, UAFMessage::class.java).uafProtocolMessage,
                Array<DeregistrationRequest>::class.java
            )

        return buildDeregRequest(authenticatorIndex, deregistrationRequests[0])
    }

    /**
     * This function will build the ASM Deregister request and convert to json
     *
     * @param authenticatorIndex The authenticator to send the request to
     *
     * @return The json string for the ASM request
     */
    private fun getAsmDeregRequestJson(authenticatorIndex: Int): String {
        return gson.toJson(getAsmDeregRequest(authenticatorIndex))
    }

    /**
     * This function will build the FinalChallengeParams object, fill it in with what we already know,
     *  then convert to base64 json string
     *
     * @return The Base 64 json string with the ChallengeParams data
     */
    private fun buildFinalChallenge(): String {
        var finalChallenge = FinalChallengeParams()
        finalChallenge.appID = getAppId()
        // The facet ID is the value getVersionName returns from the callback.
        finalChallenge.facetID = clientCommunicationModule.getVersionName()
        finalChallenge.challenge = getChallenge()

        // An empty ChannelBinding is serialized, so the challenge carries no binding data.
        finalChallenge.channelBinding = ChannelBinding()

        val fcParamsJson = gson.toJson(finalChallenge)
        // The final challenge is the Base64url form of the UTF-8 JSON; the same string is echoed
        // as fcParams in the response, so both must come from one build.
        return Base64url.encodeToString(fcParamsJson.toByteArray(Charsets.UTF_8))
    }

    /**
     * This function will return the auth request challenge
     *
     * @return The Challenge str
     */
    private fun getChallenge(): String {
        // Dereg has no challenge; calling this for Dereg throws.
        return when (currentOp) {
            "Reg" -> regRequest.challenge
            "Auth" -> authRequest.challenge
            else -> throw UAFException("Invalid currentOp set")
        }
    }

    /**
     * This function will ensure that we found authenticators
     *
     * @param authenticatorsFound The Authenticators we've found
     */
    private fun checkAuthenticatorsFound(authenticatorsFound: ArrayList<DiscoveredAuthenticator>) {
        if (authenticatorsFound.isEmpty()) {
            // Dereg is exempt, so an empty filtered list is returned for it without an error.
            if (currentOp != "Dereg") {
                throw UAFClientException(ErrorCode.NO_SUITABLE_AUTHENTICATOR, "No suitable authenticators found on device")
            }
        }
    }

    /**
     * This function will build the AuthenticateIn object
     *
     * @return The populated AuthenticateIn object
     */
    private fun buildAuthenticateArgs(): AuthenticateIn {
        val authenticateIn = AuthenticateIn()

        authenticateIn.appID = resolveAppId(authRequest.header.appID)
        authenticateIn.finalChallenge = fcParamsBase64

        // Only the first keyID of the dispatched authenticator's policy entry is sent to the ASM;
        // without keyIDs the field stays unset.
        val policyEntry = acceptedAaidPolicy.firstOrNull { it.aaid[0] == dispatchedAaid }
        if (policyEntry?.keyIDs != null && policyEntry.keyIDs!!.isNotEmpty()) {
            authenticateIn.keyIDs = arrayOf(policyEntry.keyIDs!![0])
        }

        if (authRequest.transaction != null) {
            authenticateIn.transaction = authRequest.transaction
        }

        return authenticateIn
    }


    /**
     * This function will build the AuthenticateIn object
     *
     * @return The populated AuthenticateIn object
     */
    private fun buildAuthenticateIn(): AuthenticateIn {
        val authenticationRequests = gson.fromJson(
            gson.fromJson(uafMessage, UAFMessage::class.java)
                .uafProtocolMessage, Array<AuthenticationRequest>::class.java
        )

        // Must be assigned before buildFinalChallenge, which reads the challenge and AppID from
        // authRequest.
        authRequest = authenticationRequests[0]
        // Stored so that buildAuthenticateResponse can return exactly the string the authenticator
        // signed over.
        fcParamsBase64 = buildFinalChallenge()

        return buildAuthenticateArgs()
    }

    /**
     * This function will parse the registration request and build the RegisterIn object
     *
     * @return The populated RegisterIn object
     */
    private fun buildRegisterIn(): RegisterIn {
        val registrationRequests = gson.fromJson(
            gson.fromJson(uafMessage, UAFMessage::class.java)
                .uafProtocolMessage, Array<RegistrationRequest>::class.java
        )

        // Must be assigned before buildFinalChallenge, which reads regRequest.
        regRequest = registrationRequests[0]
        fcParamsBase64 = buildFinalChallenge()

        return buildRegisterArgs()
    }

    /**
     * This function will build the registerIn object
     *
     * @return The RegisterIn object
     */
    private fun buildRegisterArgs(): RegisterIn {
        val registerIn = RegisterIn()

        registerIn.appID = resolveAppId(regRequest.header.appID)
        // The attestation type is a fixed code from the ASM registration arguments; do not change
        // it without matching the authenticator.
        registerIn.attestationType = 15879

        registerIn.finalChallenge = fcParamsBase64
        registerIn.username = regRequest.username

        return registerIn
    }

    /**
     * This function will build the deregisterIn object
     *
     * @param deregistrationRequest The request that this registration is for
     *
     * @return The build DeregisterIn object
     */
    private fun buildDeregisterIn(deregistrationRequest: DeregistrationRequest): DeregisterIn {
        val deregisterIn = DeregisterIn()

        deregisterIn.appID = resolveAppId(deregistrationRequest.header.appID)
        // The keyID of the entry for the dispatched authenticator is deregistered, falling back to
        // the first entry.
        deregisterIn.keyID = deregistrationRequest.authenticators.firstOrNull { it.aaid == dispatchedAaid }?.keyID
            ?: deregistrationRequest.authenticators[0].keyID

        return deregisterIn
    }

    /**
     * This function will build an ASM request object with the RegisterIn object
     *
     * @param authenticatorIndex The authenticator to send the request to
     *
     * @return The registration request object
     */
    private fun buildRegisterRequest(authenticatorIndex: Int): ASMRequest<RegisterIn> {
        val request = ASMRequest<RegisterIn>()

        request.args = buildRegisterIn()
        request.authenticatorIndex = authenticatorIndex
        // ASM protocol version 1.0 is sent for Reg, Auth and Dereg alike.
        request.asmVersion = Version(1, 0)
        request.requestType = Request.Register

        return request
    }

    /**
     * This function will build an ASM request object with the AuthenticateIn object
     *
     * @param authenticatorIndex The authenticator to send the request to
     *
     * @return The auth request object
     */
    private fun buildAuthRequest(authenticatorIndex: Int): ASMRequest<AuthenticateIn> {
        val request = ASMRequest<AuthenticateIn>()

        request.args = buildAuthenticateIn()
        request.authenticatorIndex = authenticatorIndex
        request.asmVersion = Version(1, 0)
        request.requestType = Request.Authenticate

        return request
    }

    /**
     * This function will build an ASM request object with the deregisterIn object
     *
     * @param authenticatorIndex The authenticator to send the request to
     *
     * @return The deregister request object
     */
    private fun buildDeregRequest(
        authenticatorIndex: Int,
        deregistrationRequest: DeregistrationRequest
    ): ASMRequest<DeregisterIn> {
        val request = ASMRequest<DeregisterIn>()

        request.args = buildDeregisterIn(deregistrationRequest)
        request.asmVersion = Version(1, 0)
        request.authenticatorIndex = authenticatorIndex
        request.requestType = Request.Deregister

        return request
    }

    /**
     * This function will send the response back to the client
     *
     * @param asmResponseData The resposne from the authenticator
     */
    private fun sendResponse(asmResponseData: ASMResponse<*>) {
        // GetInfo results go back as a discover result; every other op is an operation result.
        val intent = if (currentOp == "GetInfo") UAFIntentType.DISCOVER_RESULT.name else UAFIntentType.UAF_OPERATION_RESULT.name

        val clientResponse: String = buildClientResponse(asmResponseData)
        Logger.info("Client response: $clientResponse")

        clientCommunicationModule.showMessage(intent, clientResponse)
    }

    /**
     * This function will build the response for the client based on the current operation
     *
     * @param resultObject The object to parse
     * @return The response to send to the client
     */
    private fun buildClientResponse(resultObject: ASMResponse<*>): String {
        return when (currentOp) {
            "Dereg" -> buildDeregisterResponse(resultObject)
            "Reg" -> buildRegisterResponse(resultObject.responseData)
            "Auth" -> buildAuthenticateResponse(resultObject.responseData)
            "GetInfo" -> ""
            else -> ""
        }
    }

    /**
     * This function will build the registration response
     *
     * @param registerOut The output data
     * @return The json string to return to the client
     */
    private fun buildRegisterResponse(registerOut: Any?): String {
        val registrationResponse: Array<RegistrationResponse> = arrayOf<RegistrationResponse>(RegistrationResponse())
        // The response echoes the request header, so regRequest must hold the request being
        // answered.
        registrationResponse[0].header = regRequest.header

        registrationResponse[0].fcParams = fcParamsBase64

        val assertion: Array<AuthenticatorRegistrationAssertion?> = arrayOf<AuthenticatorRegistrationAssertion?>(
            AuthenticatorRegistrationAssertion()
        )
        // Throws ClassCastException if responseData is not a RegisterOut, for example the empty
        // response sent when nothing matched.
        assertion[0]!!.assertion = (registerOut as RegisterOut).assertion
        assertion[0]!!.assertionScheme = registerOut.assertionScheme

        registrationResponse[0].assertions = assertion

        val response = gson.toJson(registrationResponse)

        return wrapUafProtocolMessage(response)
    }

    /**
     * This function will build the Authentication response
     *
     * @param result The output data
     * @return The json string to return to the client
     */
    private fun buildAuthenticateResponse(result: Any?): String {
        val authenticationResponse: Array<AuthenticationResponse> = arrayOf<AuthenticationResponse>(
            AuthenticationResponse()
        )
        authenticationResponse[0].header = authRequest.header

        authenticationResponse[0].fcParams = fcParamsBase64

        val assertion: Array<AuthenticatorSignAssertion?> = arrayOf<AuthenticatorSignAssertion?>(
            AuthenticatorSignAssertion()
        )
        // Throws ClassCastException if responseData is not an AuthenticateOut, as with the empty
        // status-0 response.
        assertion[0]!!.assertion = (result as AuthenticateOut).assertion
        assertion[0]!!.assertionScheme = result.assertionScheme

        authenticationResponse[0].assertions = assertion

        val response = gson.toJson(authenticationResponse)

        return wrapUafProtocolMessage(response)
    }

    /**
     * This function will build the Deregistration response
     *
     * @param deregisterResponseData The response from the authenticator
     * @return The json string to return to the client
     */
    private fun buildDeregisterResponse(deregisterResponseData: ASMResponse<*>): String {
        val msg =
            gson.fromJson(uafMessage, UAFMessage::class.java)
        // The original request's protocol messages are sent back together with the ASM status
        // code.
        val protocolMessages = getProtocolMessages(msg) as Array<DeregProtocolMessage>

        val deregisterResponse = DeregisterResponse(deregisterResponseData.statusCode, protocolMessages)

        return gson.toJson(deregisterResponse)
    }

    /**
     * This function returns a different set of protocol messages based on the current operation
     *
     * @param uafMessage The UAFMessage to parse
     * @return The parsed protocol message
     */
    private fun getProtocolMessages(uafMessage: UAFMessage): Array<out Any> {
        return when (currentOp) {
            "Reg" -> gson.fromJson(
                uafMessage.uafProtocolMessage,
                Array<RegAuthProtocolMessage>::class.java
            )
            "Auth" -> gson.fromJson(
                uafMessage.uafProtocolMessage,
                Array<RegAuthProtocolMessage>::class.java
            )
            "Dereg" -> gson.fromJson(
                uafMessage.uafProtocolMessage,
                Array<DeregProtocolMessage>::class.java
            )
            else -> throw UAFException("Invalid op in getProtocolMessageForCurrentOp")
        }
    }

    /**
     * This function will handle a UAF message sent from the server
     *
     * @param uafMessage The message to parse
     *
     * @return The base protocol message to send the client
     */
    private fun handleUafMessage(uafMessage: String): BaseProtocolMessage {
        this.uafMessage = uafMessage
        Logger.info("UAF message: ${this.uafMessage}")

        val msg =
            gson.fromJson(this.uafMessage, UAFMessage::class.java)
        parseOperation(msg)
        // Runs after parseOperation because the target type depends on currentOp; an op other than
        // Reg, Auth or Dereg throws here.
        val protocolMessages: Array<out Any?> = getProtocolMessages(msg)

        return UafMessageValidator.validate(protocolMessages, this.uafMessage)
    }

    /**
     * This function will extract the current operation from the server request
     *
     * @param uafMessageObject The UAFMessage that was sent
     */
    private fun parseOperation(uafMessageObject: UAFMessage) {
        // Only the header op of the first protocol message is read; later messages are assumed to
        // share it.
        val jo = JSONArray(uafMessageObject.uafProtocolMessage).getJSONObject(0)
        val op = jo.getJSONObject("header").getString("op")

        currentOp = op
    }

    /**
     * This function will handle what to do based on the intent
     *
     * @param intentType The type of intent sent
     * @param intentData The data that was sent. Normally this a UAF message
     */
    private fun handleIntent(intentType: String, intentData: String) {
        // Set before parseMessage, which branches on this field and not on the parameter.
        this.intentType = intentType
        val baseProtocolMessage = parseMessage(intentData)

        setCurrentMessage(baseProtocolMessage)

        clientCommunicationModule.handleProtocolMessage(this.intentType, baseProtocolMessage, acceptedAaidStrings)
    }

    /**
     * This function will extract the AppID to be used in the request to the ASM
     *
     * @return The AppID as a string
     */
    private fun getAppId(): String {
        return when (currentOp) {
            "Reg" -> return resolveAppId(regRequest.header.appID)
            "Auth" -> return resolveAppId(authRequest.header.appID)
            else -> throw UAFException("Invalid currentOp set")
        }
    }

    /**
     * This function will determine if what AppID should be used
     *
     * @param appIdFromMessage The AppId from the current message
     *
     * @return The AppID to be used
     */
    private fun resolveAppId(appIdFromMessage: String): String {
        // An empty AppID falls back to the value getVersionName returns, the same value used as
        // the facet ID.
        if (appIdFromMessage == "") {
            return clientCommunicationModule.getVersionName()
        }

        return appIdFromMessage
    }

    /**
     * This function will wrap a response message to have a header that is expected by the client
     *
     * @param uafProtocolMessage The message to wrap
     *
     * @return A wrapped protocol message
     */
    private fun wrapUafProtocolMessage(uafProtocolMessage: String): String {
        var uafMessage: String = "{\"uafProtocolMessage\":" + "\""

        // Only double quotes are escaped; backslashes or control characters in the JSON are
        // inserted unchanged. For example, {"a":1} becomes {"uafProtocolMessage":"{\"a\":1}"}.
        uafMessage += uafProtocolMessage.replace("\"", "\\\"")

        uafMessage += "\""

        uafMessage += "}"

        return uafMessage
    }

    /**
     * This function will parse the server request message to be usable
     *
     * @param uafRequest The UAF request as a string
     *
     * @return The base protocol message parsed
     */
    private fun parseMessage(uafRequest: String): BaseProtocolMessage? {
        return when (intentType) {
            // UAF_OPERATION and CHECK_POLICY are parsed the same way; only DISCOVER skips parsing.
            UAFIntentType.UAF_OPERATION.name -> handleUafMessage(uafRequest)
            UAFIntentType.CHECK_POLICY.name -> handleUafMessage(uafRequest)
            UAFIntentType.DISCOVER.name -> null
            else -> {
                throw UAFException("Invalid intent type")
            }
        }

    }
}
