/*
 * Relays authentication events to observers: invitation tokens and a true signal are sent from
 * detached IO coroutines into unbuffered channels, exposed as flows that hand each value to one
 * collector.
 */
package com.soldenix.common

import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

object AuthEventBus {
    val booleanState: PublishSubject<Boolean> = PublishSubject.create()
    private val tokenChannel = Channel<String>()
    val tokenFlow: Flow<String> = tokenChannel.receiveAsFlow()
    private val boolChannel = Channel<Boolean>()
    val boolFlow: Flow<Boolean> = boolChannel.receiveAsFlow()

    /**
     * Null tokens are dropped; the send suspends in its own coroutine until a tokenFlow collector
     * takes the value, so the caller never waits.
     */
    fun sendInvitationToken(invitationToken :String?) {
        if(invitationToken != null){
            CoroutineScope(Dispatchers.IO).launch {
                tokenChannel.send(invitationToken)
            }
        }
    }

    fun emitTrue() {
        CoroutineScope(Dispatchers.IO).launch {
            boolChannel.send(true)
        }
    }
}
