/*
 * Wraps a PublishSubject: publishNext pushes values to current subscribers only.
 */
package us.bravora.domain

import io.reactivex.subjects.PublishSubject

import io.reactivex.Observable

abstract class SolratoPublisher<T : Any> {

    /**
     * This is public, so callers may also emit or subscribe directly.
     */
    val publisher: PublishSubject<T> = PublishSubject.create<T>()

    fun observePublisher(): Observable<T> {
        return publisher
    }

    fun publishNext(value: T){
        publisher.onNext(value)
    }
}
