package preferences.delegate

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.properties.ReadOnlyProperty

/**
 * Preferences DataStore instances should be created with this property delegate at the top level of
 * your kotlin file. See example below.
 *
 * val Context.myPrefsDatastore by preferencesDataStore("prefs")
 *
 * @param name The preferences datastore name.
 * @param produceMigrations A function that produces a list of DataMigrations.
 * @param corruptionHandler The corruption handler that will be injected into the DataStore created
 * by the delegate.
 * @return A property delegate to get a [DataStore]<[Preferences]>
 */
fun preferencesDataStore(
        name: String,
        corruptionHandler: ReplaceFileCorruptionHandler<Preferences>? = null,
        produceMigrations: (Context) -> List<DataMigration<Preferences>> = { listOf() },
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
): ReadOnlyProperty<Context, DataStore<Preferences>> {
    // Each call builds a separate delegate with its own cache and, by default, its own IO scope.
    // Two delegates with the same name would open two DataStores on one file, so declare each once
    // at top level.
    return PreferenceDataStoreDelegate(
            name,
            corruptionHandler,
            produceMigrations,
            scope
    )
}
