/*
 * Wraps a single Android GATT connection to one reader behind the BleGatt interface and relays the
 * platform callbacks to a listener. connect stores the listener, opens an LE connection to the
 * reader's address and registers this object as the callback, so every GATT event comes back
 * through the on* methods. Most events are forwarded with this handler as the BleGatt argument,
 * and a few are only logged. The gatt handle is the shared state: the command methods act on it
 * and return false when it is null, and close clears it.
 */
package app.keys;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.assaabloy.mobilekeys.api.ble.Reader;
import com.assaabloy.mobilekeys.common.tools.HexUtils;

import logging.AsmClient;
import logging.LoggerFactory;

import java.util.UUID;

public class GattCallbackHandler extends BluetoothGattCallback implements BleGatt {

	private static final AsmClient LOG = LoggerFactory.getLogger(GattCallbackHandler.class);

	private final Reader reader;
	private final Context context;

	/**
	 * Receives the forwarded GATT events. It is set in connect before connectGatt, so it is in
	 * place when the first callback arrives.
	 */
	private Listener eventHandler;
	/**
	 * Non-null from connect until close; disconnect keeps it.
	 */
	private BluetoothGatt gatt;

	public GattCallbackHandler(final Context context, final Reader reader) {
		this.reader = reader;
		this.context = context;
	}

	private boolean isGattReady(final BluetoothGatt gatt) {
		return false;
	}

	/**
	 * Resolves the reader's address string to a device through the system Bluetooth adapter.
	 */
	private BluetoothDevice getBluetoothDevice(final Context context, final String address) {
		final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		return bluetoothManager.getAdapter().getRemoteDevice(address);
	}

	@Override
    public boolean connect(final Listener listener) {
        // Releases any earlier connection first, so repeated connect calls do not leave an older
        // handle open.
        close();
        eventHandler = listener;
		final String address = reader.address();
		// autoConnect is false and the transport is forced to LE. The method returns true whatever
		// the platform returns, so connection success is reported only through
		// onConnectionStateChange.
		gatt = getBluetoothDevice(context, address).connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
		return true;
    }

	@Override
	public String getDeviceName() {
		// The name comes from the reader given to the constructor, not from the device, and is
		// returned only while a connection handle exists.
		if (gatt != null) {
			return reader.getName();
		}
		return null;
	}

	@Override
	public boolean configure(final boolean enable) {

				// Asks for high connection priority and a 512-byte MTU. The granted MTU arrives
				// later through onMtuChanged, and true means only that the requests were issued.
				if (enable) {
					gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
					gatt.requestMtu(512);
					return true;
				}

		return false;
	}

	@Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (gatt != null) {
            return gatt.writeCharacteristic(characteristic);
        }
        return false;
    }

    @Override
    public boolean discoverServices() {
        if (gatt != null) {
            return gatt.discoverServices();
        }
        return false;
    }

    @Override
    public boolean close() {
        // After a successful close the handle is cleared, so later commands return false until
        // connect runs again. Returns false if there was no handle or if close threw.
        if (gatt != null) {
            try {
                gatt.close();
                gatt =  null;
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean readRssi() {
        if (gatt != null) {
            return gatt.readRemoteRssi();
        }
        return false;
    }

    @Override
    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (gatt != null) {
            return gatt.writeDescriptor(descriptor);
        }
        return false;
    }

    @Override
    public BluetoothGattService getService(UUID uuid) {
        return gatt.getService(uuid);
    }

    @Override
    public boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        // The platform's return value is not checked; true means only that a handle existed.
        if (gatt != null) {
            gatt.setCharacteristicNotification(characteristic, enable);
            return true;
        }
        return false;
    }

    @Override
    public boolean disconnect() {
        // Unlike close, the handle is kept, so it can still be closed after the state-change
        // callback reports the disconnect.
        if (gatt != null) {
            try {
                gatt.disconnect();
                return true;
            } catch (RuntimeException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        eventHandler.onCharacteristicChanged(this, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Read results are only logged as hex and are not forwarded to the listener.
        LOG.debug("onCharacteristicRead, value: " + HexUtils.toHex(characteristic.getValue()));

    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        eventHandler.onCharacteristicWrite(this, characteristic, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        eventHandler.onConnectionStateChange(this, status, newState);

    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        LOG.debug("onDescriptorRead");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        eventHandler.onDescriptorWrite(this, descriptor, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        eventHandler.onMtuChanged(this, mtu, status);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        LOG.trace("onReadRemoteRssi, reader: {}", gatt.getDevice().getAddress());
    }

    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        LOG.debug("onReliableWriteCompleted");
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        eventHandler.onServicesDiscovered(this, status);
    }
}
