package preferences.delegate

import androidx.datastore.core.CorruptionException
import androidx.datastore.preferences.PreferencesProto.PreferenceMap
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException
import java.io.InputStream

/**
 * Parses the stored preferences proto from a stream, turning a parse failure into DataStore's
 * CorruptionException so a corruption handler can respond to it instead of seeing a protobuf
 * error.
 */
internal class PreferencesSerializer {
    companion object {
        @Throws(CorruptionException::class)
        fun readFrom(input: InputStream): PreferenceMap {
            try {
                return PreferenceMap.parseFrom(input)
            } catch (exception: InvalidProtocolBufferException) {
                throw CorruptionException(
                        "Unable to parse preferences proto.",
                        exception
                )
            }
        }
    }
}
