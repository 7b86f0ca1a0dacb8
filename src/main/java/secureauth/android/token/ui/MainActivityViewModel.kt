/*
 * Decides on each resume whether the device has a secure lock screen and raises one of two
 * LiveData flags. A secure device sets startAccountFragment true, an insecure one sets
 * startLockScreenSetting true. The observer acts on the flag, then calls the matching reset method
 * so the flag is false and the action does not repeat after a configuration change.
 */
package secureauth.android.token.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import secureauth.android.token.common.DeviceUtil

class MainActivityViewModel(application: Application) : AndroidViewModel(application),
    LifecycleObserver {

    private val _startLockScreenSetting = MutableLiveData<Boolean>()
    val startLockScreenSetting: LiveData<Boolean>
        get() = _startLockScreenSetting

    private val _startAccountFragment = MutableLiveData<Boolean>()
    val startAccountFragment: LiveData<Boolean>
        get() = _startAccountFragment

    fun onLockScreenSettingComplete() {
        _startLockScreenSetting.value = false
    }

    fun onStartAccountFragment() {
        _startAccountFragment.value = false
    }

    /**
     * Only one flag is set per check, and the other keeps its previous value.
     */
    private fun checkDeviceSecure(application: Application) {
        if (DeviceUtil.isDeviceSecure(application)) {
            _startAccountFragment.value = true
        } else {
            _startLockScreenSetting.value = true
        }
    }

    /**
     * This runs only if the ViewModel is added as an observer to an activity's lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        checkDeviceSecure(getApplication())
    }
}
