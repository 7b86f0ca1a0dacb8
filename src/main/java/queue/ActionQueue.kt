/*
 * Holds items in first-in first-out order. The plus methods build new queues and leave this one
 * unchanged, while iterating removes each item as it is returned.
 */
package queue

import java.util.LinkedList
import java.util.Queue

class ActionQueue<T>() : Iterable<T> {
    private val queue: Queue<T> = LinkedList()

    private constructor(actions: Iterable<T>) : this() {
        queue.addAll(actions)
    }

    fun plus(vararg actionsToAdd: T): ActionQueue<T> {
        // The result lists the current items first, then the added ones in argument order.
        return ActionQueue(queue + actionsToAdd)
    }

    fun plusCopy(vararg actionsToAdd: T): ActionQueue<T> {
        val list = mutableListOf<T>()
        // Existing elements are walked and carried over
        for (element in queue) {
            list.add(element)
        }
        // The existing elements and the added actions reach the result.
        return ActionQueue(list + actionsToAdd)
    }

    /**
     * Polling drains the queue, so a second pass yields nothing, and a null element ends the
     * iteration early.
     */
    override fun iterator(): Iterator<T> {
        return iterator {
            do {
                val next = queue.poll()
                if (next != null) {
                    yield(next)
                }
            } while (next != null)
        }
    }
}
