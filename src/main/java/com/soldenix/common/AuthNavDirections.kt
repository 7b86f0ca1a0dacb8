/*
 * Builds navigation actions for the extra setup screens, each pairing a destination action id with
 * its arguments. Callers reach them only through the companion's factory functions, which return
 * private NavDirections types; the navigation component reads getActionId and getArguments to move
 * to the screen and pass it a Bundle. Value-based equals and hashCode make two actions with the
 * same arguments compare equal.
 */
package com.soldenix.common

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.bravora.android.sdk.api.models.response.QuestionResponse
import secureauth.android.token.R

/**
 * Navigation actions to the extra setup screens.
 */
class AuthNavDirections {

  /**
   * These factories are the only way to obtain the actions, since every implementation class is
   * private; each one wraps its flags or question in a new instance.
   */
  companion object ActionFactory {
    fun actionToEmail(showSkip: Boolean): NavDirections = ActionToExtraEmail(showSkip)

    /**
     * resendPhoneCode travels as a second boolean argument next to showSkip, under its own Bundle
     * key.
     */
    fun actionToConfirmPhone(showSkip: Boolean, resendPhoneCode: Boolean): NavDirections =
      ActionToExtraConfirmPhone(showSkip, resendPhoneCode)

    fun actionToPickQuestion(showSkip: Boolean): NavDirections = ActionToExtraPickQuestion(showSkip)

    fun actionToAnswerQuestion(question: QuestionResponse): NavDirections =
        ActionToExtraAnswerQuestion(
            question
        )

    fun actionToSetPhone(showSkip: Boolean): NavDirections =  ActionToExtraSetPhone(showSkip)
  }

  /**
   * Carries only the showSkip flag; its action id selects the extra email destination in the
   * navigation graph.
   */
  private class ActionToExtraEmail(private val showSkip: Boolean) : NavDirections {
    override fun getActionId() = R.id.action_to_extra_email

    /**
     * The key showSkip must match the argument name the destination reads; a new Bundle is built
     * on every call.
     */
    public override fun getArguments(): Bundle {
      val bundle  = Bundle()
      bundle.putBoolean("showSkip", this.showSkip)
      return bundle
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is ActionToExtraEmail) {
        return false
      }
      return showSkip == other.showSkip
    }

    /**
     * Consistent with equals: false hashes to 0, true to 1.
     */
    override fun hashCode() = if (showSkip) 1 else 0

    override fun toString(): String {
      return "ActionToExtraEmail(showSkip=${showSkip})"
    }
  }

  private class ActionToExtraConfirmPhone(private val showSkip: Boolean, private val resendPhoneCode: Boolean) : NavDirections {
    override fun getActionId() = R.id.action_to_extra_confirm_phone

    public override fun getArguments(): Bundle {
      val bundle  = Bundle()
      bundle.putBoolean("showSkip", this.showSkip)
      bundle.putBoolean("resendPhoneCode", this.resendPhoneCode)
      return bundle
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is ActionToExtraConfirmPhone) {
        return false
      }
      return showSkip == other.showSkip && resendPhoneCode == other.resendPhoneCode
    }

    /**
     * Combines both flags as first*31 + second, so the four combinations hash to distinct values:
     * showSkip true with resendPhoneCode false gives 1*31+0 = 31, and both true give 32.
     */
    override fun hashCode() = (if (showSkip) 1 else 0) * 31 + (if (resendPhoneCode) 1 else 0)

    override fun toString(): String {
      return "ActionToExtraConfirmPhone(showSkip=${showSkip}, resendPhoneCode=${resendPhoneCode})"
    }
  }

  private class ActionToExtraPickQuestion(private val showSkip: Boolean) : NavDirections {
    override fun getActionId() = R.id.action_to_extra_pick_question

    public override fun getArguments(): Bundle {
      val bundle  = Bundle()
      bundle.putBoolean("showSkip", this.showSkip)
      return bundle
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is ActionToExtraPickQuestion) {
        return false
      }
      return showSkip == other.showSkip
    }

    override fun hashCode() = if (showSkip) 1 else 0

    override fun toString(): String {
      return "ActionToExtraPickQuestion(showSkip=${showSkip})"
    }
  }

  private class ActionToExtraAnswerQuestion(private val question: QuestionResponse) : NavDirections {
    override fun getActionId() = R.id.action_to_extra_answer_question

    public override fun getArguments(): Bundle {
      val bundle  = Bundle()
      // Picks the Bundle method by checking the QuestionResponse class at run time, trying
      // Parcelable first and then Serializable; if it is neither, building the arguments throws
      // UnsupportedOperationException, so navigating with this action fails.
      if (Parcelable::class.java.isAssignableFrom(QuestionResponse::class.java)) {
        bundle.putParcelable("question", this.question as Parcelable)
      } else if (java.io.Serializable::class.java.isAssignableFrom(QuestionResponse::class.java)) {
        bundle.putSerializable("question", this.question as java.io.Serializable)
      } else {
        throw UnsupportedOperationException(QuestionResponse::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return bundle
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is ActionToExtraAnswerQuestion) {
        return false
      }
      // Equality and the hash both delegate to QuestionResponse's own equals and hashCode.
      return question == other.question
    }

    override fun hashCode() = question.hashCode()

    override fun toString(): String {
      return "ActionToExtraAnswerQuestion(question=${question})"
    }
  }

  /**
   * Same shape as ActionToExtraEmail, differing only in the action id it targets.
   */
  private class ActionToExtraSetPhone(private val showSkip: Boolean) : NavDirections {
    override fun getActionId() = R.id.action_to_extra_set_phone

    public override fun getArguments(): Bundle {
      val bundle  = Bundle()
      bundle.putBoolean("showSkip", this.showSkip)
      return bundle
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) {
        return true
      }
      if (other !is ActionToExtraSetPhone) {
        return false
      }
      return showSkip == other.showSkip
    }

    override fun hashCode() = if (showSkip) 1 else 0

    override fun toString(): String {
      return "ActionToExtraSetPhone(showSkip=${showSkip})"
    }
  }
}
