/*
 * Scanner contract that exposes an Observable of results, plus run and halt.
 */
package us.bravora.domain

import io.reactivex.Observable

interface SolratoManagerScanner<T> {
    val observer: Observable<T>
    fun run()
    fun halt()
}
