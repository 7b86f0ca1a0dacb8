/*
 * Orders Pair values by their first element and puts a null first element before any non-null one.
 */
package app.secrets.share

import kotlin.comparisons.compareValues

class DateKeyComparator<T> : Comparator<T> {

    override fun compare(a: T, b: T): Int {
        a as Pair<*, *>
        b as Pair<*, *>
        return compareValues(a.first as Comparable<Any>?, b.first as Comparable<Any>?)
    }
}
