/*
 * Declares a contract for supplying a single integer on request.
 */
package app.numbers

interface NumberProvider {
    fun getNumber(): Int
}
