/*
 * Generic callback contract whose next method receives items of type T.
 */
package us.bravora.domain

interface RawCallback<T> {

    fun next(item: T)
}
