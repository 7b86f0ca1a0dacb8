/*
 * Screen for starting and stopping a BLE service. On create it initialises the BLE manager with a
 * UUID from resources. Once the activity exists, it sets localized texts, wires the buttons and
 * checks Bluetooth. The start and stop buttons stay hidden until Bluetooth is confirmed on, either
 * directly or through the system enable request, whose result arrives with request code 1.
 * Declining that request shows a dialog whose button runs the check again.
 */
package ble.ui

import android.annotation.TargetApi
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import app.ui.binding.StartStopBinding
import bluetooth.BleManager
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import secureauth.android.token.R
import java.util.UUID

class BleFragment : BaseFragment(R.layout.start_stop) {
    private val binding by viewBinding(StartStopBinding::bind)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // UUID.fromString throws if the resource string is not a valid UUID, so the resource must
        // hold one.
        val uuid = UUID.fromString(getString(R.string.ble_advertiser_uuid))
        BleManager.initialize("ACMECO", uuid)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUIStrings()

        // Each handler calls into BleManager and then updates the status text of the fragment
        // passed in.
        binding.btnStart.setOnClickListener { onStartClicked(this, it) }
        binding.btnStop.setOnClickListener { onStopClicked(this, it) }

        checkBluetoothEnabled()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 matches the enable request sent in checkBluetoothEnabled, and other codes
        // are ignored.
        when (requestCode) {
            1 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        binding.layoutButtons.visibility = View.VISIBLE
                    }
                    // A refusal leads to a dialog whose button restarts the check, so the prompt
                    // can repeat until the user agrees.
                    Activity.RESULT_CANCELED -> {
                        showEnableBluetoothDialog()
                    }
                }
            }
        }
    }

    private fun onStartClicked(fragment: BleFragment, view: View) {
        startBleService()

        // The status is set to running as soon as startService returns, and nothing here checks
        // the outcome.
        fragment.binding.tvStatus.text = LocalizedStrings.string(getString(R.string.ble_running))
    }

    private fun onStopClicked(fragment: BleFragment, view: View) {
        stopBleService()

        fragment.binding.tvStatus.text = LocalizedStrings.string(getString(R.string.ble_stopped))
    }

    private fun setUIStrings() {
        binding.btnStart.text = LocalizedStrings.string(getString(R.string.ble_start))
        binding.btnStop.text = LocalizedStrings.string(getString(R.string.ble_stop))
        binding.textUuid.text = LocalizedStrings.string(getString(R.string.ble_uuid))
        binding.textIdentifier.text = LocalizedStrings.string(getString(R.string.ble_identifier))
        binding.textIdentifierValue.text = LocalizedStrings.string(getString(R.string.ble_acceptto_indentifier))
    }

    /**
     * There are three outcomes. With no adapter, an error shows and the buttons stay hidden. A
     * disabled adapter launches the system enable request. An enabled adapter shows the buttons at
     * once.
     */
    private fun checkBluetoothEnabled() {
        val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            showCustomMessage(LocalizedStrings.string(getString(R.string.ble_error_device_does_not_support_bluetooth)))
        } else {
            // Ask the user to turn Bluetooth on
            if (!bluetoothAdapter.isEnabled) {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                startActivityForResult(enableBtIntent, 1)
            } else {
                binding.layoutButtons.visibility = View.VISIBLE
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun showEnableBluetoothDialog() {
        val title = LocalizedStrings.string(getString(R.string.ble_error_enable_bluetooth_message))
        val btnName = LocalizedStrings.string(getString(R.string.ble_error_enable_bluetooth_btn_enable))

        // The callback runs checkBluetoothEnabled again, which may launch the enable request once
        // more.
        showCustomMessage(title, btnName) { checkBluetoothEnabled() }
    }

    private fun startBleService() {
        // requireActivity throws if the fragment is not attached to an activity.
        BleManager.startService(requireActivity())
    }

    private fun stopBleService() {
        BleManager.stopService(requireActivity())
    }

    companion object {
        private val tag = BleFragment::class.java.name
        fun create(): BleFragment {
            return BleFragment()
        }
    }
}
