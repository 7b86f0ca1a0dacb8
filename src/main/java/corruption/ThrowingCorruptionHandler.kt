/*
 * Handles corruption by rethrowing the same CorruptionException rather than supplying replacement
 * data.
 */
package corruption

import corruption.api.CorruptionException
import corruption.api.CorruptionHandler

internal class ThrowingCorruptionHandler<T> : CorruptionHandler<T> {
    override suspend fun handle(ex: CorruptionException): T = throw ex
}
