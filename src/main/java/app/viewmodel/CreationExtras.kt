package app.viewmodel

/**
 * A [CreationExtras] object is a set of extras passed to `ViewModelProvider.Factory.create` to
 * help create a the `ViewModel`.
 */
abstract class CreationExtras {
    /**
     * Identifies a value in the [CreationExtras].
     *
     * @param T The type of the element with this [Key2].
     */
    interface Key2<T>

    /**
     * All the mappings in the [CreationExtras].
     */
    val map = mutableMapOf<Key2<*>, Any?>()

    /**
     * Return the mapping value or null if [key] is not in the [CreationExtras].
     */
    abstract operator fun <T> get(key: Key2<T>): T?

    /**
     * Empty [CreationExtras].
     */
    object EmptyCreationExtras : CreationExtras() {
        /**
         * This shared singleton ignores map, so get returns null for every key even if entries are
         * put into map.
         */
        override fun <T> get(key: Key2<T>): T? = null
    }
}
