/*
 * Builds the navigation actions for the question screens from AuthNavDirections: one carries the
 * chosen question to the answer screen, and the other carries the skip flag to the pick screen.
 */
package com.soldenix.common.ui.pair.question

import androidx.navigation.NavDirections
import com.bravora.android.sdk.api.models.response.QuestionResponse
import com.soldenix.common.AuthNavDirections

class QuestionActions {
    companion object {
        fun answerAction(question: QuestionResponse): NavDirections {
            return AuthNavDirections.actionToAnswerQuestion(question)
        }

        fun skipAction(showSkip: Boolean): NavDirections {
            return AuthNavDirections.actionToPickQuestion(showSkip)
        }
    }
}
