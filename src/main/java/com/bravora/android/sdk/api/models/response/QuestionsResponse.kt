/*
 * Holds a list of QuestionResponse items, empty by default rather than null.
 */
package com.bravora.android.sdk.api.models.response

data class QuestionsResponse(
        var questions: List<QuestionResponse> = arrayListOf()
) : BaseResponse() {
    override fun toString(): String {
        return "QuestionsResponse(questions=$questions)"
    }
}
