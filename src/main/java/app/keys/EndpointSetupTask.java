/*
 * Runs a setup exchange with a server for one invitation code. execute first sends the invitation
 * POST, or a request left queued by an earlier attempt. It then loops while the server's responses
 * are successful and need follow-up, running each setup command and PUTting an acknowledgement
 * whose response drives the next round. AKE commands go as APDUs through a secure-element reader
 * session, and poll commands wait. After success, endpoint info is read through an admin session;
 * failures become an ApiException inside the returned TransactionResult.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.mobilekeys.common.invitation.InvitationCode;
import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.CommandStatus;
import com.assaabloy.mobilekeys.endpointApi.dto.EndpointApiProperty;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupAcknowledge;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.apdu.ApduCommand;
import com.assaabloy.seos.access.apdu.ApduResult;
import com.assaabloy.seos.access.util.SeosConstants;
import com.google.gson.Gson;

import app.keys.HttpClient.HttpMethod;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class EndpointSetupTask implements SetupTask {
  private static final AsmClient LOG = LoggerFactory.getLogger(EndpointSetupTask.class);
  /**
   * Opened lazily by processAkeCommand and reused across AKE commands that ask to keep the
   * session; closeSession does not clear the reference.
   */
  private ReaderSession session;
  private final MobileKeysCallback callback;
  private final String invitationCode;
  private final EndpointContext sessionManager;
  private final StatusTracker statusTracker;
  /**
   * Holds the request while its HTTP call is in flight. An entry left behind by a call that did
   * not return is replayed by the next execute instead of a new invitation POST.
   */
  private final Queue<KeyTask> pendingRequests;
  private final EndpointStore endpointStore;
  private final ApplicationProperty[] appProperties;
  private final HttpClient httpClient;

  public EndpointSetupTask(
      Queue<KeyTask> pendingRequests,
      HttpClient httpClient,
      String invitationCode,
      MobileKeysCallback callback,
      EndpointContext sessionManager,
      EventListener eventListener,
      EndpointStore endpointStore,
      ApplicationProperty... appProperties) {
    this.pendingRequests = pendingRequests;
    this.httpClient = httpClient;
    this.callback = callback;
    this.invitationCode = invitationCode;
    this.sessionManager = sessionManager;
    this.endpointStore = endpointStore;
    this.appProperties = appProperties;
    this.statusTracker = new StatusTracker(eventListener);
  }

  private SetupAcknowledge processAkeCommand(AkeCommand command) {
    // A new reader session on the Seos applet is opened only when none exists or the kept one
    // reports closed, so a session kept by an earlier command is reused.
    if (session == null || !session.isSessionOpen()) {
      session = sessionManager.getSecureElementApi().openReaderSession(SeosConstants.getSeosAppletAid(), false);
    }
    List<String> responseApdus = new ArrayList<>();
    // APDUs are sent in the order given, and their hex responses are collected in the same order.
    // The first invalid status word throws SECURE_ELEMENT_ERROR, and the responses gathered so far
    // are dropped.
    for (String apdu : command.getCommands()) {
      ApduResult result = session.process(ApduCommand.parseHexString(apdu));
      if (!result.isValidStatus()) {
        throw new ApiException(InternalErrorCode.SECURE_ELEMENT_ERROR);
      }
      responseApdus.add(result.toHexString());
    }
    // The session stays open only when the server asks to keep it for a later AKE command.
    if (!command.isKeepSession()) {
      closeSession();
    }
    SetupAcknowledge responseEntity = new SetupAcknowledge();
    responseEntity.setCommandStatus(CommandStatus.OK);
    responseEntity.setResponseApdus(responseApdus);
    return responseEntity;
  }

  private HttpResponse sendRequest(String path, String request, HttpClient.HttpMethod method){
    // The request is queued before the call, and the queue is cleared only after getWithBody
    // returns. If the call exits with an exception, the entry remains for sendNextRequest to
    // replay.
    pendingRequests.add(new KeyTask(path, request, method));
    HttpResponse response = httpClient.getWithBody(path, request, method);
    pendingRequests.clear();
    return response;
  }

  private String buildInvitationUrl(String invitationCode) {
    return getBaseUrl() + "v1/invitation/" + invitationCode + "/setup";
  }

  private String getBaseUrl() {
    // The server URL comes from the environment encoded in the invitation code, so codes from
    // different environments reach different servers.
    return Environment.fromCode(InvitationCode.environmentFromCode(invitationCode)).getUrl();
  }

  private SetupAcknowledge dispatchCommand(SetupCommand command) {
    // The casts below rely on the command type matching the class SetupCommandBuilder produced. An
    // unhandled type throws IllegalArgumentException, which neither catch clause in execute
    // handles.
    switch (command.getCommandType()) {
      case AKE:
        return processAkeCommand((AkeCommand) command);
      case POLL:
        waitForPoll(command);
        return new SetupAcknowledge().withCommandStatus(CommandStatus.OK);
      default:
        throw new IllegalArgumentException("Unhandled command type: " + command.getCommandType());
    }
  }

  private void waitForPoll(SetupCommand command) {
    PollForMoreData pollCommand = (PollForMoreData) command;
    try {
      // An interrupt ends the wait early without being rethrown, and the poll is still
      // acknowledged as OK.
      Thread.sleep(pollCommand.getPollIntervalMillis());
    } catch (InterruptedException ex) {
    }
  }

  private HttpResponse sendQueuedRequest() {
    KeyTask requestDetails = pendingRequests.poll();
    return sendRequest(requestDetails.getPath(), requestDetails.getBody(), requestDetails.getMethod());
  }

  private String buildCommandUrl(String invitationCode, String commandId) {
    // For example, commandId 7 gives base + v1/invitation/CODE/setup/command/7?accessToken=TOKEN,
    // and a null id drops the /7 segment. The token is read from the store on every call.
    StringBuilder urlBuilder = new StringBuilder(getBaseUrl());
    urlBuilder.append("v1/invitation/");
    urlBuilder.append(invitationCode);
    urlBuilder.append("/setup/command");
    if (commandId != null) {
      urlBuilder.append('/');
      urlBuilder.append(commandId);
    }
    urlBuilder.append("?accessToken=");
    urlBuilder.append(sessionManager.getAccessTokenStore().getAccessToken());
    return urlBuilder.toString();
  }

  private HttpResponse sendNextRequest() throws SetupException {
    // An empty queue means no earlier request was left unfinished, so setup starts with the
    // invitation POST.
    if (pendingRequests.isEmpty()) {
      return postInvitation();
    } else {
      return sendQueuedRequest();
    }
  }

  private HttpResponse executeSetupCommand(HttpResponse response) throws SetupException, TransportException
  {
    SetupCommandBuilder builder = new SetupCommandBuilder();
    SetupCommand command = builder.build(response.getBody());
    try
    {
      // The acknowledgement is PUT to the URL for this command's id, and that response is the
      // input to the next loop iteration.
      SetupAcknowledge acknowledge = dispatchCommand(command);
      HttpResponse acknowledgeResponse =
          sendRequest(
              buildCommandUrl(invitationCode, command.getCommandId()), new Gson().toJson(acknowledge), HttpMethod.PUT
          );
      statusTracker.recordCommandStatus(command, acknowledgeResponse.getStatusCode());
      return acknowledgeResponse;
    }
    catch (ApiException ex)
    {
      // On an ApiException the server is still told the command FAILED. The error is then rethrown
      // as SetupException, which ends the command loop in execute.
      HttpResponse acknowledgeResponse =
          sendRequest(
              buildCommandUrl(invitationCode, command.getCommandId()),
              new Gson().toJson(new SetupAcknowledge().withCommandStatus(CommandStatus.FAILED)), HttpMethod.PUT
          );
      statusTracker.recordCommandFailure(command, ex.getErrorCode(), acknowledgeResponse.getStatusCode());
      throw new SetupException(ex.getMessage(), ex.getErrorCode());
    }
  }

  private HttpResponse postInvitation() throws SetupException {
    if (sessionManager.getAccessTokenStore().getAccessToken() == null) {
      sessionManager.getAccessTokenStore().refreshAccessToken();
    }
    Map<EndpointApiProperty, String> requestParams = EndpointApiProperties.buildProperties(sessionManager, appProperties);
    HttpResponse response =
        httpClient.getWithBody(buildInvitationUrl(invitationCode), new Gson().toJson(requestParams), HttpMethod.POST);
    statusTracker.recordHttpStatus(response.getStatusCode());
    // Only 404 and 400 map to UNKNOWN_INVITATION_CODE. Any other error status is returned and
    // handled by the isSuccessful check in execute.
    if (response.getStatusCode() == 404 || response.getStatusCode() == 400) {
      SetupException exception = new SetupException("Invitation code invalid", InternalErrorCode.UNKNOWN_INVITATION_CODE);
      statusTracker.recordInvitationError(response.getStatusCode(), SetupException.getErrorCode(exception));
      throw exception;
    }
    return response;
  }

  private EndpointInfo fetchEndpointInfo(SecureElementApi secureElementApi) {
    Session adminSession = null;
    try {
      adminSession = secureElementApi.openAdminSession(MobileKeys.ADMIN_SESSION_PARAMS);
      EndpointInfoReader reader = new EndpointInfoReader(adminSession, endpointStore.getServiceUrl(), endpointStore);
      return reader.read();
    } catch (Exception e) {
      LOG.error("Failed to read endpoint info", e);
    } finally {
      if (adminSession != null) {
        adminSession.close();
      }
    }
    return null;
  }

  @Override
  public ResultHandler execute() {
    try {
      HttpResponse response = sendNextRequest();
      // The loop stops at the first unsuccessful response or at one that needs no follow-up. A
      // failing command leaves through the catch clauses below.
      while (response.isSuccessful() && response.requiresFollowUp()) {
        response = executeSetupCommand(response);
      }
      if (response.isSuccessful()) {
        final EndpointInfo endpointInfo = fetchEndpointInfo(sessionManager.getSecureElementApi());
        // When endpoint info is null, the environment and last-seen time are not recorded, but
        // setup still counts as successful.
        if (endpointInfo != null) {
          statusTracker.recordEnvironment(Environment.fromLabel(endpointInfo.getServer()).name());
          endpointStore.updateLastSeen(endpointInfo.getEndpointId(), System.currentTimeMillis());
        }
        statusTracker.recordSuccess();
        return new TransactionResult(callback);
      } else {
        ApiException exception = new ApiException(
            InternalErrorCode.fromStatusCode(response.getStatusCode()),
            "Request failed with status code " + response.getStatusCode() + ", body: " + response.getBody());
        statusTracker.recordException(exception);
        return new TransactionResult(callback, exception);
      }
    } catch (TransportException ex) {
      closeSession();
      ApiException exception = new ApiException(InternalErrorCode.SERVER_COMMUNICATION_FAILED, ex);
      statusTracker.recordException(exception);
      return new TransactionResult(callback, exception);
    } catch (SetupException ex) {
      closeSession();
      ApiException exception = new ApiException(SetupException.getErrorCode(ex), ex);
      statusTracker.recordException(exception);
      return new TransactionResult(callback, exception);
    } finally {
      closeSession();
    }
  }

  private void closeSession() {
    if (session != null && session.isSessionOpen()) {
      session.close();
    }
  }

  public static class SetupException extends Exception
  {
    private final InternalErrorCode errorCode;

    public SetupException(String message, InternalErrorCode errorCode) {
      super(message);
      this.errorCode = errorCode;
    }

    public static InternalErrorCode getErrorCode(SetupException exception) {
      return exception.errorCode;
    }
  }
}
