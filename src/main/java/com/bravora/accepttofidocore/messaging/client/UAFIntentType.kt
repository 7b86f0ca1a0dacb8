package com.bravora.accepttofidocore.messaging.client

import androidx.annotation.Keep

/**
 * Each request type has a matching _RESULT reply; the completion status has no reply.
 */
@Keep
enum class UAFIntentType {
    DISCOVER,
    DISCOVER_RESULT,
    CHECK_POLICY,
    CHECK_POLICY_RESULT,
    UAF_OPERATION,
    UAF_OPERATION_RESULT,
    UAF_OPERATION_COMPLETION_STATUS
}
