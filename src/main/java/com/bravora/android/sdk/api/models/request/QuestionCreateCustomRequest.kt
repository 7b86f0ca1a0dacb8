/*
 * Sends custom question text and its answer; the answer keeps its own key.
 */
package com.bravora.android.sdk.api.models.request

import com.google.gson.annotations.SerializedName

data class QuestionCreateCustomRequest(@SerializedName("custom_question") var customQuestion: String, var answer: String)
