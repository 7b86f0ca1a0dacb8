/*
 * Wraps a MobileKeys delegate, passing most calls straight through while caching the endpoint
 * info, the setup-complete flag and the key list. Each cached getter calls the delegate only when
 * its cache is empty or a refresh is running. When the secure element reports a change, the cache
 * is reloaded and compared with the old values, and registered listeners receive a bit mask of
 * what changed, delivered through the supplied executor. A change to the "lastSyncTime" preference
 * updates the sync time held in the cached endpoint info from the endpoint registry.
 */
package app.keys;

import android.content.SharedPreferences;

import com.assaabloy.mobilekeys.api.ApplicationProperty;
import com.assaabloy.mobilekeys.api.EndpointInfo;
import com.assaabloy.mobilekeys.api.MobileKey;
import com.assaabloy.mobilekeys.api.MobileKeys;
import com.assaabloy.mobilekeys.api.MobileKeysCallback;
import com.assaabloy.mobilekeys.api.MobileKeysException;
import com.assaabloy.mobilekeys.api.MobileKeysListener;
import com.assaabloy.mobilekeys.api.secureelement.SecureElementListener;
import com.assaabloy.mobilekeys.api.session.ReaderSession;
import com.assaabloy.seos.access.Session;
import com.assaabloy.seos.access.SessionParameters;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

public class CachingMobileKeys implements MobileKeys, SecureElementListener,
        EventListenerProvider, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final AsmClient LOG = LoggerFactory.getLogger(CachingMobileKeys.class);

    private final MobileKeys delegate;
    private final EventListenerProvider syncStateSource;
    private final MobileKeysProperties endpointRegistry;
    private final Executor executor;
    /**
     * Guarded by its own monitor rather than this, so adding, removing and notifying listeners do
     * not wait on a cache refresh.
     */
    private final Set<MobileKeysListener> listeners = new HashSet<MobileKeysListener>();
    /**
     * Boxed so that null can mean not loaded yet.
     */
    private Boolean cachedSetupComplete;
    private List<MobileKey> cachedKeys;
    private EndpointInfo cachedEndpointInfo;
    /**
     * True only inside onSecureElementChange; while it is set, every cached getter bypasses its
     * cache and reloads from the delegate.
     */
    private boolean refreshing;

    public CachingMobileKeys(MobileKeys delegate,
                             EventListenerProvider syncStateSource,
                             MobileKeysProperties endpointRegistry, Executor executor) {
        this.delegate = delegate;
        this.syncStateSource = syncStateSource;
        this.endpointRegistry = endpointRegistry;
        this.executor = executor;
    }

    private void notifyListeners(final int changes) {
        // Listener calls happen wherever the executor runs this task, and the loop holds the
        // listeners lock so the set cannot change during iteration.
        class NotifyListenersTask implements Runnable {

            @Override
            public void run() {
                synchronized (listeners) {
                    for (MobileKeysListener listener : listeners) {
                        listener.onMobileKeysChanged(changes);
                    }
                }
            }
        }
        executor.execute(new NotifyListenersTask());
    }

    /**
     * Clears the key cache and reloads it. When setup is not complete, this reports no change and
     * leaves the cache empty until the next listMobileKeys call. For example, an old list [A] and
     * a new list [A, B] gives true.
     */
    private boolean keysChanged() throws MobileKeysException {
        List<MobileKey> changedKeys = Collections.emptyList();
        List<MobileKey> oldKeys = cachedKeys;
        this.cachedKeys = null;

        if (isEndpointSetupComplete()) {
            changedKeys = listMobileKeys();
            return !changedKeys.equals(oldKeys);
        }
        return false;
    }

    private boolean endpointChanged() throws MobileKeysException {
        EndpointInfo changedEndpointInfo = null;
        EndpointInfo oldEndpointInfo = this.cachedEndpointInfo;
        this.cachedEndpointInfo = null;

        changedEndpointInfo = getEndpointInfo();
        // A null reload counts as no change, while a first non-null load against a null old value
        // counts as changed.
        return changedEndpointInfo != null && !changedEndpointInfo.equals(oldEndpointInfo);
    }

    @Override
    public void activateKey(MobileKey key) throws MobileKeysException {
        delegate.activateKey(key);
    }

    @Override
    public void addListener(MobileKeysListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void applicationStartup(MobileKeysCallback callback, ApplicationProperty... applicationProperties) {
        delegate.applicationStartup(callback, applicationProperties);
    }

    @Override
    public EventListener getEventListener() {
        return syncStateSource.getEventListener();
    }

    @Override
    public void deactivateKey(MobileKey key) throws MobileKeysException {
        delegate.deactivateKey(key);
    }

    @Override
    public void endpointSetup(MobileKeysCallback callback,
                              String endpointName, ApplicationProperty... applicationProperties) {
        delegate.endpointSetup(callback, endpointName, applicationProperties);
    }

    @Override
    public void endpointUpdate(MobileKeysCallback callback) {
        delegate.endpointUpdate(callback);
    }

    @Override
    public String generateOtp(MobileKey key) throws MobileKeysException {
        return delegate.generateOtp(key);
    }

    @Override
    public synchronized EndpointInfo getEndpointInfo() throws MobileKeysException {
        // Synchronized with the other getters and the refresh, so a reload and its write to the
        // cache happen together.
        if (this.cachedEndpointInfo == null || refreshing) {
            this.cachedEndpointInfo = delegate.getEndpointInfo();
        }
        return this.cachedEndpointInfo;
    }

    @Override
    public long getOtpCounter(MobileKey key) throws MobileKeysException {
        return delegate.getOtpCounter(key);
    }

    @Override
    public synchronized boolean isEndpointSetupComplete()
            throws MobileKeysException {
        if (this.cachedSetupComplete == null || refreshing) {
            this.cachedSetupComplete = delegate.isEndpointSetupComplete();
        }
        return this.cachedSetupComplete;
    }

    @Override
    public synchronized List<MobileKey> listMobileKeys() throws MobileKeysException {
        if (this.cachedKeys == null || refreshing) {
            this.cachedKeys = delegate.listMobileKeys();
        }
        return this.cachedKeys;
    }

    @Override
    public synchronized void onSecureElementChange() {
        // Ignores a change reported during its own refresh. Because the method is synchronized,
        // this can only happen on re-entry from the same thread.
        if (refreshing) {
            return;
        }
        int changes = 0;

        try {
            refreshing = true;
            // Bit 1: endpoint changed, bit 2: keys changed
            boolean endpointChanged = endpointChanged();
            // For example, an endpoint that changed with unchanged keys gives changes 1, and both
            // changing gives 3.
            changes |= endpointChanged ? 1 : 0;

            boolean keysChanged = keysChanged();
            changes |= keysChanged ? 2 : 0;
        } catch (Exception e) {
            // An exception in either check is logged, and bits already set are still reported: a
            // changed endpoint followed by a key listing that throws still sends 1.
            LOG.error("Unable to update cache", e);
        } finally {
            // Cleared in finally so a failed refresh does not leave the getters permanently
            // bypassing the cache.
            refreshing = false;

            if (changes != 0) {
                notifyListeners(changes);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if ("lastSyncTime".equals(key)) {
            // Acts only on an already cached endpoint whose id is not "0", passing in the
            // registry's sync time for that id; nothing is reloaded from the delegate here.
            if (this.cachedEndpointInfo != null
                    && !"0".equals(cachedEndpointInfo.getEndpointId())) {
                this.cachedEndpointInfo.bЬЬ042CЬ042C042C(endpointRegistry
                        .getSyncTime(this.cachedEndpointInfo.getEndpointId()));
            }
        }
    }

    @Override
    public ReaderSession openReaderSession()
            throws MobileKeysException {
        return delegate.openReaderSession();
    }

    @Override
    public Session openSeosAccessApiSession(
            SessionParameters sessionParameters) throws MobileKeysException {
        return delegate.openSeosAccessApiSession(sessionParameters);
    }

    @Override
    public void removeListener(MobileKeysListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void scheduleReadback() {
        delegate.scheduleReadback();
    }

}
