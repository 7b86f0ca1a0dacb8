/*
 * Walks an IndexedList front to back by position, from index 0 up to size minus one.
 */
package app.collections

fun <T> IndexedList<T>.iterator(): Iterator<T> = IndexedIterator(this)

private class IndexedIterator<T>(private val list: IndexedList<T>) : Iterator<T> {
    private var index = 0
    override fun hasNext(): Boolean = index < list.size
    override fun next(): T = list[index++]
}
