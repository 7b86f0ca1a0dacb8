/*
 * Carries the single non-null QuestionResponse passed to a navigation destination and rebuilds it
 * from a Bundle. fromBundle sets the class loader, reads the "question" key and throws
 * IllegalArgumentException when the key is absent or holds null. Equality and hashing depend only
 * on the question.
 */
package navargs

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.bravora.android.sdk.api.models.response.QuestionResponse
import java.io.Serializable

class AnswerQuestionArgs(val question: QuestionResponse) : NavArgs {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnswerQuestionArgs) return false
        if (question != other.question) return false
        return true
    }

    override fun hashCode(): Int {
        return question.hashCode()
    }

    override fun toString(): String {
        return "AnswerQuestionFragmentArgs(question=$question)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): AnswerQuestionArgs {
            // The class loader is set before reading so the Bundle can unparcel the
            // QuestionResponse class when it is read.
            bundle.setClassLoader(AnswerQuestionArgs::class.java.classLoader)
            val __question : QuestionResponse?
            if (bundle.containsKey("question")) {
                // A QuestionResponse can only be read from a Bundle if it is Parcelable or
                // Serializable; otherwise reading fails with UnsupportedOperationException.
                if (Parcelable::class.java.isAssignableFrom(QuestionResponse::class.java) || Serializable::class.java.isAssignableFrom(QuestionResponse::class.java)) {
                    __question = bundle.get("question") as QuestionResponse?
                } else {
                    throw UnsupportedOperationException(QuestionResponse::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // containsKey is true even when null was stored, so a key that is present but null
                // is rejected here, apart from a missing key.
                if (__question == null) {
                    throw IllegalArgumentException("Argument \"question\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"question\" is missing and does not have an android:defaultValue")
            }
            return AnswerQuestionArgs(__question)
        }
    }
}
