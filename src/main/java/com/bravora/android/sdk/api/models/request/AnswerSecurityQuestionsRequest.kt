/*
 * Request body that pairs a security question id with its answer, serialized as question_id and
 * answer.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

data class AnswerSecurityQuestionsRequest (

    /**
     * Security Question id
     */
    @SerializedName("question_id")
    var questionId: Int,
    /**
     * Answer
     */
    @SerializedName("answer")
    var answer: String
)
