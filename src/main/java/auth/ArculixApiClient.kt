package auth

import android.content.Context
import com.bravora.android.sdk.api.account.ItsMeAccount

/**
 * The strategy of a paired push/MFA (ARCULIX) account: the account's own server client.
 */
class ArculixApiClient(context: Context, account: ItsMeAccount) :
    ItsMeApi by AccepttoApiClient(context, account)
