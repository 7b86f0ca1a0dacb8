/*
 * Builds the navigation request that carries a UserRegisterResponse from the OobConfirm screen to
 * Congratulations. Callers use toCongratulations, which wraps the response in a private
 * NavDirections whose action id is fixed. The argument Bundle is built only when getArguments is
 * called.
 */
package com.soldenix.common.ui.pair.additional_pair

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import java.io.Serializable
import secureauth.android.token.R

class OobConfirmFragmentDirections {
  private data class ActionOobConfirmToCongratulations(
    val userRegisterResponse: UserRegisterResponse
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_oobConfirm_to_Congratulations

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The check looks at the declared class rather than the instance, so every call takes the
        // same branch. If the type implements both interfaces, Parcelable wins.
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
    fun toCongratulations(userRegisterResponse: UserRegisterResponse): NavDirections =
        ActionOobConfirmToCongratulations(userRegisterResponse)
  }
}
