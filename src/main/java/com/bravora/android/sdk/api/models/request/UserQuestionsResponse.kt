/*
 * Gson model holding a question and its id, mapped from JSON question_id.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

data class UserQuestionsResponse(
    @SerializedName("question_id")
    var questionId: String,
    var question: String
)
