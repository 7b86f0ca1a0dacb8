/*
 * Builds the navigation request that carries a UserRegisterResponse from the OobWaitPush screen to
 * Congratulations. It uses the same argument key and type rule as the OobConfirm route but a
 * different action id.
 */
package com.soldenix.common.ui.pair.additional_pair

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import java.io.Serializable
import secureauth.android.token.R

class OobWaitPushFragmentDirections {
  private data class ActionOobWaitPushToCongratulations(
    val userRegisterResponse: UserRegisterResponse
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_oobWaitPush_to_Congratulations

    override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is preferred over Serializable. An unsupported type shows up as
        // UnsupportedOperationException when getArguments is called, not when toCongratulations
        // builds the action.
        if (Parcelable::class.java.isAssignableFrom(UserRegisterResponse::class.java)) {
          result.putParcelable("userRegisterResponse", this.userRegisterResponse as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(UserRegisterResponse::class.java)) {
          result.putSerializable("userRegisterResponse", this.userRegisterResponse as Serializable)
        } else {
          throw UnsupportedOperationException(UserRegisterResponse::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    /**
     * The result is returned as plain NavDirections, which keeps the private action class hidden
     * from callers.
     */
    fun toCongratulations(userRegisterResponse: UserRegisterResponse): NavDirections =
        ActionOobWaitPushToCongratulations(userRegisterResponse)
  }
}
