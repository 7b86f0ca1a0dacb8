package preferences.delegate

import android.content.Context
import app.datastore.resolveDataStoreFile
import java.io.File

/** Gets the preferences file for the given PreferenceDataStore name. */
internal fun Context.preferencesFile(name: String): File =
        resolveDataStoreFile(
                "$name.preferences_pb"
        )
