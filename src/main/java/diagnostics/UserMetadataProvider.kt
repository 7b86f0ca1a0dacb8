/*
 * Wraps a UserMetadata instance as a SessionCallback without adding members.
 */
package diagnostics

import callbacks.SessionCallback
import metadata.UserMetadata

class UserMetadataProvider(private val userMetadata: UserMetadata) : SessionCallback {

}
