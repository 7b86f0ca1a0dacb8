package channels

interface Channel<E> {

    /**
     * Non-suspending send whose result type is left open here.
     */
    fun trySend(element: E): Any?

    suspend fun send(element: E)

    /**
     * Tells callers whether send and trySend may still be used after close.
     */
    val isClosedForSend: Boolean

    /**
     * Closes this channel, optionally with the given [cause].
     */
    fun close(cause: Throwable? = null): Boolean

    /**
     * Registers [handler] to be invoked when the channel is [closed][close].
     */
    public fun invokeOnClose(handler: (cause: Throwable?) -> Unit)
}
