package auth

import app.account.ListResult
import com.bravora.android.sdk.api.errors.ItsMeError
import com.bravora.android.sdk.api.models.response.QuestionResponse
import io.reactivex.SingleEmitter

/**
 * Passes question-fetch failures to the client's shared handler together with the error object
 * supplied at construction.
 */
internal class QuestionsErrorHandler(
    private val client: AccepttoApiClient,
    private val emitter: SingleEmitter<ListResult<QuestionResponse>>,
    private val error: ItsMeError
) {
    fun handleError(t: Throwable) {
        client.handleRequestError(
            emitter,
            t,
            error
        )
    }
}
