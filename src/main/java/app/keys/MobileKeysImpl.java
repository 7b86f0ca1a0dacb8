/*
 * Implements the key-management API over a secure element. Synchronous methods open admin sessions
 * to read endpoint info, list keys, toggle keys and compute OTPs, and turn every failure into
 * MobileKeysException. Setup, update and startup instead build ordered task lists, wrap them and
 * submit them to an ApiClient, reporting failures through the MobileKeysCallback. The task queue
 * is shared with the setup and sync tasks and, together with the endpoint's personalization,
 * decides whether setup counts as complete. OTP calls refuse to run while the ApiClient is busy.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ApiConfiguration;
import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysApiErrorCode;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.SecureElementType;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;
import com.assaabloy.seos.access.Select;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionException;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.auth.GenesisPrivacyKeyset;
import com.assaabloy.seos.access.commands.Commands;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

/**
 * Manages Mobile Keys and Endpoint properties.
 */
public class MobileKeysImpl implements MobileKeys, EventListenerProvider {

    private static final AsmClient log = LoggerFactory.getLogger(MobileKeysImpl.class);

    /**
     * Set after the first startup event is sent, so sendStartupEvent reports at most once per
     * instance, even across repeated applicationStartup calls.
     */
    private boolean startupEventSent = false;

    private final SecureElementApi sessionFactory;
    private final ApiClient apiClient;
    private final ApiConfiguration configuration;
    /**
     * Pending work shared with setup and sync tasks; a non-empty queue means setup is still
     * unfinished, and clearKeys empties it.
     */
    private final Queue<KeyTask> taskQueue;
    private final EndpointStore endpointStore;
    private final EventListener eventListener;
    private final TaskFactory taskFactory;
    /**
     * Built here from the same client, session factory, configuration and store, and asked for
     * extra readbacks after update and startup tasks are submitted.
     */
    private final ReadbackScheduler taskRunner;

    public MobileKeysImpl(SecureElementApi sessionFactory,
                          ApiClient apiClient,
                          ApiConfiguration configuration,
                          Queue<KeyTask> taskQueue,
                          EventListener eventListener,
                          EndpointStore endpointStore,
                          NetworkMonitor networkMonitor,
                          TaskFactory taskFactory) {
        this.sessionFactory = sessionFactory;
        this.apiClient = apiClient;
        this.configuration = configuration;
        this.taskQueue = taskQueue;
        this.endpointStore = endpointStore;
        this.eventListener = eventListener;
        this.taskFactory = taskFactory;
        this.taskRunner = new ReadbackScheduler(apiClient, networkMonitor, sessionFactory,
                configuration, endpointStore);
    }

    @Override
    public void activateKey(MobileKey mobileKey) throws MobileKeysException {
        toggleKey(mobileKey, true);
    }

    @Override
    public String generateOtp(MobileKey mobileKey) throws MobileKeysException {
        try {
        	// Checked first, so a busy client yields SDK_BUSY, which toMobileKeysException passes
        	// through unchanged rather than wrapping.
        	checkNotBusy();
            return new OtpGenerator(sessionFactory, mobileKey).getOtpValue();
        } catch (Exception e) {
            throw toMobileKeysException(e);
        }
    }

    @Override
    public long getOtpCounter(MobileKey mobileKey) throws MobileKeysException {
        try {
        	checkNotBusy();
            return new OtpGenerator(sessionFactory, mobileKey).getOtpCounter();
        } catch (Exception e) {
            throw toMobileKeysException(e);
        }
    }

    @Override
    public void deactivateKey(MobileKey mobileKey) throws MobileKeysException {
        toggleKey(mobileKey, false);
    }

    /**
     * Runs the enable/disable command for the key's OID in an admin session. Errors from opening
     * the session arrive already converted to MobileKeysException, while errors from the command
     * or the checker propagate as thrown. Once opened, the session is closed in every case.
     */
    private void toggleKey(MobileKey key, boolean enable) throws MobileKeysException {
        Session session = null;
        try {
            log.debug("toggleKey open Seos session");
            session = openSeosAccessApiSession(ADMIN_SESSION_PARAMS);

            CommandResultChecker.check(session.execute(Commands.enableDisableAdf(key.getIdentifier().oid(), enable)),
                    "ToggleKey");

        } finally {
            if (session != null) session.close();
        }
    }

    @Override
    public EndpointInfo getEndpointInfo() throws MobileKeysException {
        Session session = null;
        try {
            // First tries the standard admin parameters; if that session fails, it retries with an
            // empty Seos selection and the Genesis privacy keyset. A failure of the retry is not
            // caught here and falls to the outer catch.
            try {
                session = sessionFactory.openAdminSession(ADMIN_SESSION_PARAMS);
            } catch (SessionException e) {
                session = sessionFactory.openAdminSession(new SessionParameters.Builder()
                        .setSelection(Select.selectEmptySeos())
                        .setPrivacyKeyset(new GenesisPrivacyKeyset())
                        .build());
            }

            // The reader is given the stored privacy keys along with the store itself.
            EndpointInfoReader endpointInfoReader = new EndpointInfoReader(session, endpointStore.getPrivacyKeys(), endpointStore);
            return endpointInfoReader.read();
        } catch (Exception e) {
            throw toMobileKeysException(e);
        } finally {
            // Runs whether reading succeeds or fails, and closes whichever of the two sessions was
            // opened.
            if (session != null) session.close();
        }
    }


    /**
     * Maps any exception to MobileKeysException. An existing one passes through untouched, an
     * ApiException keeps its error code and status via convertApiException, and anything else is
     * logged and wrapped as INTERNAL_ERROR with the original as cause.
     */
    private MobileKeysException toMobileKeysException(Exception e) {
        if (e instanceof MobileKeysException) {
            return (MobileKeysException)e;
        } else if (e instanceof ApiException) {
           return convertApiException((ApiException)e);
        } else {
            log.error(e.getClass().getName() + " was thrown with message: " + e.getMessage(), e);
            return new MobileKeysException(MobileKeysApiErrorCode.INTERNAL_ERROR, e);
        }
    }

    @Override
    public boolean isEndpointSetupComplete() throws MobileKeysException {
        log.debug("Checking if Endpoint Setup is complete");
        // Goes through getEndpointInfo, so it fails with MobileKeysException if no admin session
        // can be opened.
        return isSetupComplete(getEndpointInfo());
    }

    /**
     * Never throws to the caller: every failure ends in handleMobileKeysTransactionFailed,
     * preceded by an ApiFailureEvent and a PERSONALIZATION_FAILED event when a listener exists.
     * Success is reported later by the submitted tasks, not here.
     */
    @Override
    public void endpointSetup(final MobileKeysCallback transactionCallback,
                              final String invitationCode, final ApplicationProperty... applicationProperties) {
        try {
        	// Sent before the code is validated; a failure below sends PERSONALIZATION_FAILED.
        	sendPersonalizationEvents();
        	
            // A malformed code fails before any endpoint read, so nothing is cleared or saved.
            if (!InvitationCode.validateCodeFormat(invitationCode)) {
                throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
            }

            final EndpointInfo endpointInfo = getEndpointInfo();

            Environment environment;
            try {
                // An unrecognised environment in the code surfaces as IllegalArgumentException and
                // is reported as the same UNKNOWN_INVITATION_CODE as a bad format.
                environment = Environment.fromCode(InvitationCode.environmentFromCode(invitationCode));
            } catch (IllegalArgumentException e) {
                throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
            }

            // A personalized endpoint only accepts codes for the environment it is already on; a
            // mismatch throws before any keys are cleared.
            checkEnvironment(environment, endpointInfo);

            // only clear keys if we weren't in the middle of setup with the
            // same invitation code, otherwise complete the setup
            if (!(isSetupComplete(endpointInfo) || invitationCode.equals(endpointStore.getInvitationCode()))) {
                clearKeys();
            }
            // Saved after the environment check, so a refused code clears nothing; a later retry
            // with the same code does not clear keys again.
            endpointStore.saveInvitationCode(invitationCode);

            log.debug("Processing Endpoint Setup");
            List<SetupTask> setupTasks = new ArrayList<>();
            // The context carries the endpoint info read above, so the tasks work from that
            // snapshot.
            EndpointContext ctx = new EndpointContext(endpointInfo, endpointStore, configuration, sessionFactory);

            // Listed before EndpointSetupTask, so the wrapper receives preparation of the store
            // and listener ahead of the setup step.
            setupTasks.add(new PrepareTask(transactionCallback, eventListener, endpointStore));
            setupTasks.add(new EndpointSetupTask(taskQueue, new Clock(), invitationCode,
                    transactionCallback, ctx, eventListener, endpointStore, applicationProperties));

            // Submitted to the client rather than run inline; a submit failure becomes an
            // ApiException and is reported through the callback below.
            executeTask(new TaskWrapper(setupTasks));
            
        } catch (ApiException apiException) {
        	MobileKeysException mobileKeysException = convertApiException(apiException);
        	notifyApiFailure(apiException);
        	if (eventListener != null) eventListener.dispatchKind(SdkEvent.EventKind.PERSONALIZATION_FAILED);
        	transactionCallback.handleMobileKeysTransactionFailed(mobileKeysException);

        } catch (Exception e) {
        	ApiException exception = toApiException(e);
        	notifyApiFailure(exception);
        	if (eventListener != null) eventListener.dispatchKind(SdkEvent.EventKind.PERSONALIZATION_FAILED);
            transactionCallback.handleMobileKeysTransactionFailed(convertApiException(exception));
        }
    }
    
    private void sendPersonalizationEvents() {
    	if(eventListener != null){
    		eventListener.dispatchKind(SdkEvent.EventKind.PERSONALIZATION);
    	}
    }

    /**
     * Best effort: reads endpoint info and lists keys in separate sessions, then sends the
     * environment name and key count once. Any failure is only logged, so applicationStartup
     * continues.
     */
    private void sendStartupEvent(EventListener listener) {
        try {
            EndpointInfo info = getEndpointInfo();
            if(info.isPersonalized()) {
                Environment environment = Environment.fromLabel(info.getServer());
                int keys = listMobileKeys().size();
                if(!startupEventSent){
                	listener.sendStartup(environment.name(), keys);
                    startupEventSent = true;
                }
            }
        } catch (Exception e) {
            log.warn("Failed to send startup event", e);
        }
    }
    

    /**
     * An unpersonalized endpoint accepts an invitation code for any environment.
     */
    private void checkEnvironment(Environment environment, EndpointInfo endpointInfo) {
        if (endpointInfo.isPersonalized()) {
            Environment endpointEnvironment = Environment.fromLabel(endpointInfo.getServer());
            if (!endpointEnvironment.equals(environment)) {
                throw new ApiException(InternalErrorCode.UNKNOWN_INVITATION_CODE);
            }
        }
    }

    private boolean isSetupComplete(EndpointInfo endpointInfo) {
    	// Personalized with pending tasks counts as unfinished; only an empty queue on a
    	// personalized endpoint counts as complete.
    	return endpointInfo.isPersonalized() && taskQueue.isEmpty();
    }
    
    /**
     * Needs a personalized endpoint with a non-empty endpoint ID and download URL; otherwise
     * ENDPOINT_NOT_SETUP or INTERNAL_ERROR goes to the callback. Only ApiException and
     * MobileKeysException are caught, so other runtime exceptions reach the caller.
     */
    @Override
    public void endpointUpdate(MobileKeysCallback transactionCallback) {
        try {
            log.debug("Processing Endpoint Update");
            EndpointInfo endpointInfo = getEndpointInfo();
            if (!endpointInfo.isPersonalized()) {
                throw new ApiException(InternalErrorCode.ENDPOINT_NOT_SETUP);
            }
            if (isBlank(endpointInfo.getEndpointId()) || isBlank(endpointInfo.getDirectDownloadURL())) {
                throw new ApiException(InternalErrorCode.INTERNAL_ERROR);
            }

            List<SetupTask> setupTasks = new ArrayList<>();

            setupTasks.add(new EndpointUpdateTask(new Clock(), endpointInfo, sessionFactory,
                    transactionCallback, endpointStore, eventListener));
            executeTask(new TaskWrapper(setupTasks));
            // Reached only after a successful submit; a submit failure jumps to the catch, and no
            // extra readback is scheduled.
            taskRunner.scheduleExtraReadback();
        } catch (ApiException apiException) {
        	transactionCallback.handleMobileKeysTransactionFailed(convertApiException(apiException));
        } catch (MobileKeysException mobileKeysException) {
            transactionCallback.handleMobileKeysTransactionFailed(mobileKeysException);
        }
    }

    /**
     * An existing ApiException passes through; anything else becomes UNKNOWN_ERROR with the
     * original as cause.
     */
    private ApiException toApiException(Exception e) {
        if (e instanceof ApiException) {
            return (ApiException) e;
        } else {
            return new ApiException(InternalErrorCode.UNKNOWN_ERROR, e);
        }
    }

    private static boolean isBlank(String text) {
        // Whitespace is not treated as blank: " " has length 1 and returns false.
        return text == null || text.length() == 0;
    }

    /**
     * Listener registration is not supported here; both this method and addListener always throw.
     */
    @Override
    public void removeListener(MobileKeysListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addListener(MobileKeysListener listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<MobileKey> listMobileKeys() throws MobileKeysException {
        Session session = null;
        try {
            session = sessionFactory.openAdminSession(ADMIN_SESSION_PARAMS);
            // The lister reads through the admin session, which the finally block closes after the
            // list is built or on failure.
            return new MobileKeyLister(session).list();
        } catch (Exception e) {
            throw toMobileKeysException(e);
        }
        finally{
        	if(session != null){
        		session.close();
        	}
        }
    }

    /**
     * Unlike the other session users here, this returns the session open, so the caller owns it
     * and must close it, as toggleKey does.
     */
    @Override
    public Session openSeosAccessApiSession(SessionParameters sessionParameters)
            throws MobileKeysException {
        try {
            return sessionFactory.openAdminSession(sessionParameters);
        } catch (Exception e) {
            throw toMobileKeysException(e);
        }
    }

    @Override
    public ReaderSession openReaderSession() throws MobileKeysException {
        try {
            // Uses the factory's own certificate for the reader session; any failure becomes
            // MobileKeysException.
            return sessionFactory.openReaderSession(sessionFactory.getCertificate(), true);
        } catch (Exception e) {
            throw toMobileKeysException(e);
        }
    }

    @Override
    public EventListener getEventListener() {
        return eventListener;
    }

    /**
     * After the startup event is attempted, a personalized endpoint gets prepare, sync and
     * property-update tasks submitted in that order, followed by an extra readback. ApiException
     * and MobileKeysException go to the callback.
     */
    @Override
    public void applicationStartup(final MobileKeysCallback transactionCallback,
                                   final ApplicationProperty... applicationProperties) {
        try {
            sendStartupEvent(eventListener);
            EndpointInfo endpointInfo = getEndpointInfo();
            // If the endpoint is not personalized, we
            // just return here
            if(!endpointInfo.isPersonalized()) {
                transactionCallback.handleMobileKeysTransactionCompleted();
                return;
            }

            List<SetupTask> setupTasks = new ArrayList<>();
            EndpointContext ctx = new EndpointContext(endpointInfo, endpointStore, configuration, sessionFactory);

            setupTasks.add(new PrepareTask(transactionCallback, eventListener, endpointStore));
            
            // The factory-built sync task gets the shared task queue and the properties as a list,
            // while the property updater below gets the raw array.
            setupTasks.add(taskFactory.createSyncTask(transactionCallback, new Clock(), ctx,
                    endpointStore, taskQueue, Arrays.asList(applicationProperties)));
            setupTasks.add(new EndpointPropertyUpdater(
                    new Clock(), transactionCallback, ctx, applicationProperties));
            executeTask(new TaskWrapper(setupTasks));
            taskRunner.scheduleExtraReadback();
        } catch (ApiException apiException) {
            transactionCallback.handleMobileKeysTransactionFailed(convertApiException(apiException));
        } catch (MobileKeysException mobileKeysException) {
            transactionCallback.handleMobileKeysTransactionFailed(mobileKeysException);
        }
    }

    @Override
    public void scheduleReadback() {
        taskRunner.scheduleReadbackNow();
    }

    /**
     * Always takes the queued path; the offline flag is false here, so submitNow is never reached
     * from this class.
     */
    private void executeTask(SetupTask task) {
        executeTaskInternal(task, false);
    }

    /**
     * Rethrows any submit failure as ApiException, so callers only need to catch ApiException.
     */
    private void executeTaskInternal(SetupTask task, boolean offline) {
        try {
            if (offline) {
                apiClient.submitNow(task);
            } else {
                apiClient.submit(task);
            }
        } catch (Exception e) {
            throw toApiException(e);
        }
    }

    /**
     * Logs at error level and copies the code, cause and status, so the caller's
     * MobileKeysException carries the same error code.
     */
    private MobileKeysException convertApiException(ApiException apiException) {
        log.error(apiException.getClass().getName() + " was thrown with message: " + apiException.getMessage(), apiException);
        return new MobileKeysException(apiException.getErrorCode(),
                apiException.getCause(), apiException.getErrorStatus());
    }

    /**
     * Uninstall applies only to an emulated secure element. It is started asynchronously with no
     * callback, so it may still be running when the queue is cleared and setup goes on.
     */
    private void clearKeys() {
        if (sessionFactory.getSecureElementType() == SecureElementType.EMULATED) {
            sessionFactory.asyncUninstall(null);
        }
        // The queue is emptied whatever the secure element type.
        taskQueue.clear();
    }

    private void notifyApiFailure(ApiException e) {
        if (eventListener != null) {
            eventListener.dispatch(new ApiFailureEvent(e));
        }
    }
    
    /**
     * Guards the OTP methods: while the client is busy, SDK_BUSY is thrown instead of opening a
     * session.
     */
    private void checkNotBusy() throws MobileKeysException {
    	if(apiClient.isBusy()) {
    		log.debug("Verify no task is running: SDK is currently busy");
    		throw new MobileKeysException(MobileKeysApiErrorCode.SDK_BUSY);
    	}
    }
}
