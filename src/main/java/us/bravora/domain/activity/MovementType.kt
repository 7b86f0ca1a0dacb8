/*
 * Four movement categories, with NONE listed first among walking, running and stairs.
 */
package us.bravora.domain.activity

enum class MovementType {
    NONE, WALKING, RUNNING, STAIRS
}
