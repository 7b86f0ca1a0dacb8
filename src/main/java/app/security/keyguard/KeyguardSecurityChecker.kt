package app.security.keyguard

import android.app.KeyguardManager
import android.content.Context
import secureauth.android.token.common.DeviceUtil
import security.DeviceLockPolicy

class KeyguardSecurityChecker(private val context: Context) : DevicePolicyManager {

    override suspend fun getPolicy(): Result<DeviceLockPolicy> = runCatching {
        val keyguardManager = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // Checked in order, and the first true wins. A null or wrong service throws inside
        // runCatching and becomes a failed Result.
        when {
            DeviceUtil.isDeviceSecure(context) -> DeviceLockPolicy.SECURE_DEVICE
            keyguardManager.isKeyguardSecure -> DeviceLockPolicy.SECURE_KEY_MANAGER
            else -> DeviceLockPolicy.INSECURE
        }
    }
}
