package app.util

/** Lazy values read on one thread only (views, bindings), so no locking. */
object LazyFactory {
    fun <T> create(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)
}

fun <T> lazyFactory(initializer: () -> T): Lazy<T> = LazyFactory.create(initializer)

/**
 * Same as lazyFactory; both use LazyThreadSafetyMode.NONE without any locking.
 */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = LazyFactory.create(initializer)
