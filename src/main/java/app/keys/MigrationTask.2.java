/*
 * Runs a list of migrations in order and turns the outcome into a result handler; the handler
 * carries the callback when one was given.
 */
package app.keys;

import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.internal.util.ApiException;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.List;

public class MigrationTask implements SetupTask {
	private static final AsmClient log = LoggerFactory.getLogger(MigrationTask.class);

	private final List<Migration> migrations;
	private MobileKeysCallback callback;

	public MigrationTask(List<Migration> migrations) {
		this.migrations = migrations;
		this.callback = null;
	}

	public MigrationTask(List<Migration> migrations, MobileKeysCallback callback) {
		this.migrations = migrations;
		this.callback = callback;
	}

    @Override
	public ResultHandler run() {
		log.debug("{} tasks to run", migrations.size());

		for (Migration task : migrations) {
			log.debug("Running migration: {}", task.getClass());
			
			boolean success = false;
			try {
				// A false result is only logged and the loop continues. An ApiException stops the
				// remaining migrations and returns a failure result instead.
				success = task.isScanAllowed();

				if (!success) {
					log.warn("Migration {} FAILED", task.getClass());
				}
			}
			catch (ApiException e) {
				log.error("Migration {} FAILED", task.getClass(), e);
				if (callback != null) {
					return new TransactionResult(callback, e);
				}
				return new SimpleResult(false);
			}
		}

		// This point is reached even when some migrations returned false, so the result reports
		// success whenever no migration threw.
		if (callback != null) {
			return new TransactionResult(callback);
		}

		return new SimpleResult(true);
	}
}
