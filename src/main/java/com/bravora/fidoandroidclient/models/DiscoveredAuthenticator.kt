/*
 * Pairs an authenticator's info with the resolved component that supplied it, which may be null.
 */
package com.bravora.fidoandroidclient.models

import android.content.pm.ResolveInfo
import androidx.annotation.Keep
import com.bravora.accepttofidocore.messaging.asm.obj.AuthenticatorInfo

@Keep
class DiscoveredAuthenticator(
    val resolveInfo: ResolveInfo?,
    val authenticator: AuthenticatorInfo
)
