/*
 * Adapts a caller-supplied function into a CorruptionHandler whose replacement data is that
 * function's result.
 */
package corruption

import corruption.api.CorruptionException
import corruption.api.CorruptionHandler

internal class FunctionCorruptionHandler<T>(
    private val produceNewData: (ex: CorruptionException) -> T
) : CorruptionHandler<T> {
    override suspend fun handle(ex: CorruptionException): T {
        return produceNewData(ex)
    }
}
