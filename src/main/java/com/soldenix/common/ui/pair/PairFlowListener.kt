/*
 * Callbacks a pairing step can invoke on its host: going back, choosing a profile, retrying,
 * receiving a question and finishing.
 */
package com.soldenix.common.ui.pair

import com.bravora.android.sdk.api.models.response.QuestionResponse
import app.totp.convert.ProfileField

interface PairFlowListener {
    fun onBack()
    fun onProfileSelected(profileType: ProfileField)
    fun onRetry()
    fun onFinish()
    fun onQuestionReceived(question: QuestionResponse)
    fun onComplete()
}
