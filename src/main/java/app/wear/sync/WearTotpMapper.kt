/*
 * Converts TOTP entries into DataMaps for the wearable, one map per entry in list order. It looks
 * up each entry's account by pairing UID to set the reconnect and pin_config flags. The pos values
 * are one-based, so the first entry gets 1 and the third gets 3.
 */
package app.wear.sync

import com.bravora.android.sdk.api.account.ItsMeAccount
import com.soldenix.common.model.Totp
import com.google.android.gms.wearable.DataMap
import app.account.SdkFacade
import app.pairing.model.SessionStatus

class WearTotpMapper(
    private val getAccountByUid: suspend (String) -> ItsMeAccount? = SdkFacade::getAccountByPairingUid
) {
    suspend fun buildAccountMaps(totps: List<Totp>): ArrayList<DataMap> {
        val maps = arrayListOf<DataMap>()
        for ((index, totp) in totps.withIndex()) {
            // A null pairingUid is looked up as an empty string. If no account is returned, both
            // flags are false.
            val acc = getAccountByUid(totp.pairingUid ?: "")
            val map = DataMap().apply {
                putString("acc_name", totp.account)
                putString("otp_seed", totp.decryptedSecret)
                putBoolean("reconnect", isAccountInvalidated(acc))
                putInt("otp_period", totp.interval)
                putInt("pos", index + 1)
                putString("name", totp.title)
                putInt("otp_len", totp.digits)
                putString("pairingUid", totp.pairingUid ?: "")
                putBoolean("pin_config", isPasscodeRequired(acc))
            }
            maps.add(map)
        }
        return maps
    }

    private fun isPasscodeRequired(account: ItsMeAccount?): Boolean {
        // Returns false when the account, its userSettings or the setting itself is null.
        return account?.userSettings?.isPasscodeRequiredToTotp ?: false
    }

    private fun isAccountInvalidated(account: ItsMeAccount?): Boolean {
        return account?.status == SessionStatus.INVALIDATED
    }
}
