/*
 * Task that saves the given Settings through Storage and returns true. A StorageException is
 * logged and turned into false instead of propagating.
 */
package app.bugfender.pipeline;

import diagnostics.SdkLog;
import model.Settings;
import persistence.StorageException;
import storage.Storage;

import java.util.concurrent.Callable;

public class SaveCallable implements Callable<Boolean> {
    private final Storage storage;
    private final Settings settings;

    public SaveCallable(Storage storage, Settings settings) {
        this.storage = storage;
        this.settings = settings;
    }

    @Override
    public Boolean call() {
        try {
            storage.saveSettings(settings);
            return true;
        } catch (StorageException e) {
            SdkLog.error("Bugfender-SDK", e.getMessage());
            return false;
        }
    }
}
