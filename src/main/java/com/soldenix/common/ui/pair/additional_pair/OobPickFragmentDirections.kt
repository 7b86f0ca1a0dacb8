/*
 * Provides the two navigation requests out of the OobPick screen. toOobConfirm and toOobWaitPush
 * each wrap a UserRegisterResponse in a private NavDirections with its own action id. Both store
 * the response in the argument Bundle under the same key and by the same type rule, and only the
 * confirm route also carries the chosen oobType string. A new Bundle is built on each getArguments
 * call.
 */
package com.soldenix.common.ui.pair.additional_pair

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.bravora.android.sdk.api.models.response.UserRegisterResponse
import java.io.Serializable
import secureauth.android.token.R

class OobPickFragmentDirections {
  private data class ActionOobPickToOobConfirm(
    val userRegisterResponse: UserRegisterResponse,
    val oobType: String
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_oobPick_to_oobConfirm

    override fun getArguments(): Bundle {
        val result = Bundle()
        // The branch depends on the declared type, so a response type that is neither Parcelable
        // nor Serializable makes getArguments throw on every call. The factory method that builds
        // the action does not throw.
        if (Parcelable::class.java.isAssignableFrom(UserRegisterResponse::class.java)) {
          result.putParcelable("userRegisterResponse", this.userRegisterResponse as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(UserRegisterResponse::class.java)) {
          result.putSerializable("userRegisterResponse", this.userRegisterResponse as Serializable)
        } else {
          throw UnsupportedOperationException(UserRegisterResponse::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // This is stored after the response. oobType is non-null here, so the destination always
        // receives a string under this key.
        result.putString("oobType", this.oobType)
        return result
      }
  }

  /**
   * This builds the same Bundle as the confirm action without oobType, so the wait screen receives
   * only the response.
   */
  private data class ActionOobPickToOobWaitPush(
    val userRegisterResponse: UserRegisterResponse
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_oobPick_to_oobWaitPush

    override fun getArguments(): Bundle {
        val result = Bundle()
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
    fun toOobConfirm(userRegisterResponse: UserRegisterResponse, oobType: String): NavDirections =
        ActionOobPickToOobConfirm(userRegisterResponse, oobType)

    fun toOobWaitPush(userRegisterResponse: UserRegisterResponse): NavDirections =
        ActionOobPickToOobWaitPush(userRegisterResponse)
  }
}
