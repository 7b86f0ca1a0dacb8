package com.soldenix.common.ui.workstationDevice

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import app.ui.binding.EmptyActivityBinding
import com.bravora.android.sdk.api.errors.ItsMeError
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.tools.qr.QrCodeType
import com.soldenix.common.ui.BaseActivity
import com.soldenix.common.ui.qrcode.SmartQRCodeActivity
import app.devices.ListRefreshable
import app.devices.SortChangeListener
import app.devices.SortType
import secureauth.android.token.R
import app.timer.TimerManager
import app.util.LazyFactory

/**
 * Hosts a single WorkstationFragment and starts the QR scanner to add workstations.
 */
class WorkstationActivity : BaseActivity(), ListRefreshable {

    private val binding by LazyFactory.create { EmptyActivityBinding.inflate(layoutInflater) }
    private lateinit var workstationFragment: WorkstationFragment

    /**
     * Reported to BaseActivity through getShowFlavorTag and may be changed through
     * setShowFlavorTag.
     */
    override var showFlavorTag = true

    /**
     * Shows the given fragment
     *
     * @param fragment the fragment to show
     */
    private fun showFragment(fragment: Fragment) {
        // create a fragment transaction
        val ft = supportFragmentManager.beginTransaction()

        // replace the currently shown fragment with the given one
        ft.replace(R.id.fragmentContainer, fragment, fragment.javaClass.name).commitNowAllowingStateLoss()
    }

    /**
     * Opens the [WorkstationSortingBottomSheetFragment] in order so the user changes the sort type
     * of the workstation list.
     */
    private fun showSortDialog() {
        // create the sort workstation dialog
        val sortDialog = WorkstationSortingBottomSheetFragment.newInstance()

        // set the sort change listener to the appropriate fragment
        sortDialog.callback = (object : SortChangeListener {
            override fun onSortChanged(sortType: SortType) {
                // The listener calls into workstationFragment, which is always assigned in
                // onCreate before the menu can open this dialog.
                workstationFragment.sortWorkstations(sortType)
            }
        })

        // add the sort dialog to the workstation activity
        supportFragmentManager.beginTransaction()
            .add(sortDialog, TAG)
            .commitAllowingStateLoss()
    }

    /**
     * Opens the QR code scanner in order so the user can add a workstation.
     */
    private fun openQrScanner() {
        val intent = Intent(this, SmartQRCodeActivity::class.java)
        intent.putExtra("ARG_QR_CODE_TYPE", QrCodeType.SMART_SCAN)
        startActivityForResult(intent, 4096)
    }

    @Override
    override fun refresh() {
        // On this screen a refresh request opens the QR scanner to add a workstation rather than
        // reloading the list.
        openQrScanner()
    }

    @Override
    override fun onErrorDateTime(error: ItsMeError) {
        // errors are not shown on this screen
    }

    @Override
    override fun onErrorNoInternet(error: ItsMeError) {
        // errors are not shown on this screen
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when (requestCode) {
            // Request code 4096 matches the one passed in openQrScanner; any other code is handed
            // to the base class. A cancelled scan or a result without data or extras leaves this
            // screen open.
            4096 -> if (resultCode == RESULT_OK && data != null) {
                val extras = data.extras
                if (extras != null) {

                    val qrIndex = extras.getInt("RESULT_QRCODE_TYPE")
                    // The scanner returns the enum ordinal, so the order of QrCodeType constants
                    // must stay the same on both sides; an index outside the range throws.
                    val qrType = QrCodeType.values()[qrIndex]

                    when (qrType) {
                        QrCodeType.TOTP -> {
                            // The scanner's own result intent is forwarded to the caller with this
                            // extra added, so the caller sees the scanned data together with the
                            // TOTP flag.
                            data.putExtra("ARG_SHOW_TOTP", "")
                            setResult(RESULT_OK, data)
                            finish()
                        }
                        // Other scan types keep the user on the workstation list.
                        QrCodeType.QR_LOGIN -> finish()
                        else -> {}
                    }
                }
            }

            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initViews(layoutRoot = binding.content, progressLoading = binding.progressBar)

        // Start Timer Manager
        TimerManager.start()

        // set title
        super.setupToolbar(true, LocalizedStrings.string(getString(R.string.workstations_screen_title)), true)

        // retrieve existing fragment (if any) or create a new fragment instance
        if (savedInstanceState != null) {
            // The fragment manager restores the same fragment instance saved in
            // onSaveInstanceState under this key; the cast fails if something else was stored
            // there.
            workstationFragment =
                supportFragmentManager.getFragment(savedInstanceState, "STATE_FRAGMENT") as WorkstationFragment
        } else {
            // A new instance is only created on a fresh start, so a rotation keeps the fragment's
            // state.
            workstationFragment = WorkstationFragment.createFragment()
        }
        // show the workstation fragment
        showFragment(workstationFragment)
        // observe audit logs
        observeAuditLogs()
    }

    @Override
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // inflate the menu
        menuInflater.inflate(R.menu.workstation, menu)
        // The menu can be null, so items are localized only once it has been inflated.
        if (menu != null) {
            // localize menu items
            menu.findItem(R.id.action_add_workstation).title =
                LocalizedStrings.string(getString(R.string.workstation_item_add))
            menu.findItem(R.id.action_sort_workstations).title =
                LocalizedStrings.string(getString(R.string.workstation_item_sort))
        }
        return super.onCreateOptionsMenu(menu)
    }

    @Override
    override fun onDestroy() {
        // TimerManager is started in onCreate and stopped here, so its lifetime follows this
        // activity.
        super.onDestroy()

        // Stop Timer Manager
        TimerManager.stop()
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_add_workstation -> {
                refresh()
                true
            }
            R.id.action_sort_workstations -> {
                showSortDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Override
    override fun onSaveInstanceState(outState: Bundle) {
        // store reference to the fragment
        supportFragmentManager.putFragment(outState, "STATE_FRAGMENT", workstationFragment)

        // The fragment reference is stored before the base class saves state, so that it is
        // included in outState.
        super.onSaveInstanceState(outState)
    }

    companion object {
        private val TAG = WorkstationActivity::class.java.name
    }
}
