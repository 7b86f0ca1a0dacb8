/*
 * Wraps a secure element Session together with the connection it came from, so that executing
 * commands, reselecting and reading the selection result throw an ApiException once the wrapper is
 * closed or the inner session reports it is no longer open. Closing shuts the inner session first
 * and then its connection, and only the first close call does anything.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.internal.InternalErrorCode;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementConnection;
import com.assaabloy.mobilekeys.api.session.SessionBase;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;
import com.assaabloy.seos.access.commands.Command;
import com.assaabloy.seos.access.commands.CommandResult;
import com.assaabloy.seos.access.domain.SelectionResult;

import logging.AsmClient;
import logging.LoggerFactory;

/**
 * Wrapper for a secure element session.
 *
 * Throws an ApiException when the session is used after it was closed.
 */
public class GuardedSession implements Session, SessionBase {

  private static final AsmClient LOG = LoggerFactory.getLogger(GuardedSession.class);

  private final SecureElementConnection connection;
  private final Session delegate;
  /**
   * Set on construction and cleared only by close; isSessionOpen combines it with the delegate's
   * own state.
   */
  private boolean open;

  public GuardedSession(SecureElementConnection connection, Session delegate) {
    this.connection = connection;
    this.delegate = delegate;
    this.open = true;
  }

  private void checkOpen() {
    if (!isSessionOpen()) {
      LOG.warn("Verify session inactive: Secure element session is not open, throwing API exception");
      throw new ApiException(InternalErrorCode.API_SESSION_CLOSED);
    }
  }

  @Override
  public void close() {
    // This early return makes repeated close calls harmless, so the delegate and the connection
    // are each closed at most once.
    if (!open) {
      return;
    }
    open = false;
    delegate.close();
    connection.close();
  }

  @Override
  public <T> CommandResult<T> execute(final Command<T> command) {
    checkOpen();
    return delegate.execute(command);
  }

  @Override
  public boolean isOpen() {
    return isSessionOpen();
  }

  @Override
  public boolean isSessionOpen() {
    // Both must hold, so a delegate closed elsewhere also makes checkOpen throw, even though this
    // wrapper was never closed.
    return open && delegate.isOpen();
  }

  @Override
  public void reSelect(final SessionParameters sessionParameters) {
    checkOpen();
    delegate.reSelect(sessionParameters);
  }

  @Override
  public SelectionResult selectionResult() {
    checkOpen();
    return delegate.selectionResult();
  }
}
