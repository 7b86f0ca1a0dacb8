package us.bravora.domain

import io.reactivex.n_2

interface SolratoManagerScanner<T> {
    /**
     * Callers subscribe through observer; run and halt bracket the scan.
     */
    val observer: n_2<T>
    fun run()
    fun halt()
}
