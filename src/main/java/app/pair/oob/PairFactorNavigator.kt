/*
 * Turns a registration response into an ordered list of pairing steps and walks through it one
 * screen at a time. loadFactors resets the list and cursor, then fills the list. Each navigateNext
 * call advances the cursor and either hands the matching screen's directions to the caller or,
 * past the last step, restarts the activity stack. Both methods share the object's list and index,
 * so loadFactors must run before the first navigateNext.
 */
package app.pair.oob

import android.app.Activity
import android.content.Intent
import androidx.navigation.NavDirections
import app.profile.AddEmailFragmentDirections
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import com.soldenix.common.ui.pair.phone.PhoneVerificationScreens
import com.soldenix.common.ui.pair.question.QuestionActions
import navigation.ActivityNavigator
import java.util.ArrayList

object PairFactorNavigator {
    private val factors: ArrayList<FactorStep> = ArrayList()
    /**
     * -1 means no step has been shown yet. navigateNext increments before reading, so the first
     * call lands on index 0.
     */
    private var currentIndex: Int = -1

    fun loadFactors(userRegisterResponse: UserRegisterResponse) {
        clearFactors()
        val profileFactorsResponse = userRegisterResponse.profileFactors
        if (profileFactorsResponse == null) {
            val userFactors = userRegisterResponse.newUserFactors
            if (userFactors.isNotEmpty()) {
                userFactors.map {
                    // Every new-user factor gets the type mandatory, so navigateNext makes none of
                    // these screens skippable.
                    factors.add(FactorStep(it, "mandatory"))
                }
            }
        } else {
            profileFactorsResponse.mobileFactor?.apply {
                // Types are lowercased so the hidden and mandatory string checks match whatever
                // case the response uses.
                factors.add(FactorStep("mobile", this.lowercase()))
            }
            profileFactorsResponse.kbaFactor?.apply {
                factors.add(FactorStep("kba", this.lowercase()))
            }
            profileFactorsResponse.emailFactor?.apply {
                factors.add(FactorStep("email", this.lowercase()))
            }

            // remove hidden
            factors.removeAll { it.type == "hidden" }

            // sort list of factors
            val comparator = Comparator<FactorStep> { a, b ->
                when {
                    (a.type.uppercase() == "mandatory") -> -1
                    (b.type.uppercase() == "mandatory") -> 1
                    else -> a.type.compareTo(b.type)
                }
            }
            factors.sortWith(comparator)
        }
    }

    private fun clearFactors() {
        factors.clear()
        currentIndex = -1
    }

    fun navigateNext(activity: Activity, navigateToNextStep: (NavDirections) -> Unit) {
        currentIndex += 1
        // This is also true for an empty list, so the first call then goes straight to the new
        // task.
        if (currentIndex >= factors.size) {
            ActivityNavigator.createIntent(activity).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }.also {
                activity.startActivity(it)
            }

            return
        }

        val factorStep = factors[currentIndex]
        val isSkipable = factorStep.type != "mandatory"

        val directions = when (factorStep.factor) {
            "mobile" -> PhoneVerificationScreens.createScreen(isSkipable)

            "kba" -> QuestionActions.skipAction(isSkipable)

            else -> AddEmailFragmentDirections.actionToAddEmailFragment(isSkipable)
        }

        navigateToNextStep(directions)
    }
}
