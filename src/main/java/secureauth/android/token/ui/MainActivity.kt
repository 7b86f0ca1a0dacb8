package secureauth.android.token.ui

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import secureauth.android.token.R
import secureauth.android.token.adapter.AccountAdapter
import secureauth.android.token.cryptor.Cryptor
import secureauth.android.token.repository.WearRepository
import secureauth.android.token.repository.model.Account

/**
 * The watch's start screen: asks for a device lock when the watch has none, otherwise asks the
 * phone for its accounts and lists the stored ones with their codes.
 */
class MainActivity : AmbientActivity() {

    private val viewModel: MainActivityViewModel by viewModels()
    private lateinit var repository: WearRepository
    private lateinit var adapter: AccountAdapter

    // Seeds are stored encrypted; the rows build their codes from the plain seed.
    private val showAccounts = Observer<List<Account>> { accounts ->
        adapter.setData(accounts.map { it.copy(otpSeed = Cryptor.decryptAES(it.otpSeed)) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wear_main)
        repository = WearRepository(application)
        adapter = AccountAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = this@MainActivity.adapter
        }
        // The view model receives this activity's lifecycle events.
        lifecycle.addObserver(viewModel)

        viewModel.startLockScreenSetting.observe(this) { start ->
            if (start) {
                startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS))
                // The flag is reset at once so a re-emitted true does not open the settings again.
                viewModel.onLockScreenSettingComplete()
            }
        }
        viewModel.startAccountFragment.observe(this) { start ->
            if (start) {
                // Both steps run each time start is true; observing again with the same observer
                // and owner is ignored by LiveData.
                repository.fetchAccounts(applicationContext)
                repository.getAllAccounts().observe(this, showAccounts)
                // Resets the flag so a re-delivered value does not fetch again.
                viewModel.onStartAccountFragment()
            }
        }
    }

    override fun onUpdateDisplay(isAmbient: Boolean) {
        super.onUpdateDisplay(isAmbient)
        // The rows switch between ambient and interactive display with the watch.
        adapter.setAmbientMode(isAmbient)
    }
}
