/*
 * Lists the two outcomes a transaction can be given: accept or decline.
 */
package com.soldenix.common.ui.transaction

enum class TransactionDecision {
    ACCEPT,
    DECLINE
}
