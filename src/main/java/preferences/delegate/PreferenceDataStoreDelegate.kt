package preferences.delegate

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Lazily builds one DataStore<Preferences> per delegate instance and returns it on every read of
 * the property. It uses double-checked locking on a volatile field, so later reads skip the lock
 * and concurrent first reads create the store only once. The backing file comes from name,
 * resolved against the application context.
 */
internal class PreferenceDataStoreDelegate(
        private val name: String,
        private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
        private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
        private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    @Volatile
    private var cachedDataStore: DataStore<Preferences>? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        // Fast path reads the volatile field without locking; the null check is repeated inside
        // the lock because another thread may have created the store meanwhile.
        return cachedDataStore ?: synchronized(lock) {
            if (cachedDataStore == null) {
                // The application context, not thisRef, is passed to migrations and file
                // resolution, so later reads from any Context get the same store.
                val applicationContext = thisRef.applicationContext
                cachedDataStore = PreferenceDataStoreFactory.create(
                        corruptionHandler = corruptionHandler,
                        migrations = produceMigrations(applicationContext),
                        scope = scope
                ) {
                    applicationContext.preferencesFile(name)
                }
            }
            cachedDataStore!!
        }
    }
}
