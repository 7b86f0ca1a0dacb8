/*
 * Carries a timer's type name to a protocol listener: when fired, it logs the expiry with its
 * identity hash and passes the type name to the listener's onLog.
 */
package app.keys;

import logging.AsmClient;
import logging.LoggerFactory;

public final class ProtocolTimeout {

	private static final AsmClient LOG = LoggerFactory.getLogger(ProtocolTimeout.class);

	private final ProtocolListener listener;

	private final String type;

	public ProtocolTimeout(final ProtocolListener listener, final String type) {
		this.listener = listener;
		this.type = type;
	}

	public void fire() {
		LOG.info("Protocol timer {} expired, type: {}", hashCode(), type);
		listener.onLog(type);
	}

}
