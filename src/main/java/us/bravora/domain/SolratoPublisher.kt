package us.bravora.domain

import bl.a_2

import io.reactivex.n_2

abstract class SolratoPublisher<T> {

    /**
     * Created once per instance, so every observer shares this one stream.
     */
    val publisher: a_2<T> = a_2.e<T>()

    fun observePublisher(): n_2<T> {
        return publisher
    }

    fun publishNext(value: T){
        publisher.onNext(value)
    }
}
