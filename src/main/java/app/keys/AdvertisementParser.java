package app.keys;

import android.util.SparseArray;

import logging.AsmClient;
import logging.LoggerFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.UUID;

/**
 * Parser of Bluetooth advertisements which can be received by {@linkplain
 * android.bluetooth.le.ScanCallback}. Supports only UUID from 16-byte
 * 'complete list of 128-bit service UUIDs'; other UUID lists are ignored.
 * Also reads the reader name and manufacturer specific data.
 */
public class AdvertisementParser {

	private static final AsmClient LOG = LoggerFactory.getLogger(AdvertisementParser.class);

	/**
	 * This is the default service UUID used when an advertisement carries no 16-byte 128-bit UUID
	 * entry.
	 */
	public static final UUID READER_SERVICE_UUID = UUID.fromString("ff29052e-75b8-40cb-b41c-2404a5a31a53");

	private static final byte DEFAULT_NEAR_RSSI = (byte) -40;
	private static final byte DEFAULT_FAR_RSSI = (byte) -65;
	private static final byte DEFAULT_MID_RSSI = (byte) -50;

	private final static byte AD_TYPE_COMPLETE_NAME = (byte) 0x09;
	private final static byte AD_TYPE_SHORT_NAME = (byte) 0x08;
	private final static byte AD_TYPE_UUID128 = (byte) 0x07;
	private final static byte AD_TYPE_MANUFACTURER = (byte) 0xFF;


	public static final ReaderAdvertisement DEFAULT_VENDOR_DATA = new ReaderAdvertisement((byte)0xff, DEFAULT_NEAR_RSSI, DEFAULT_FAR_RSSI, DEFAULT_MID_RSSI, false, Collections.<Byte>emptySet());

	public SparseArray<ReaderAdvertisement> vendorDataById;

	/**
	 * Constructor for class responsible for parsing advertisement payload received
	 * from {@linkplain android.bluetooth.le.ScanCallback}.
	 *
	 * @param defaultVendorData the data which is used as default values in case
	 *                          actual vendor specific data is missing in the
	 *                          advertisement packet received from the scanner callback.
	 */
	public AdvertisementParser(SparseArray<byte[]> defaultVendorData) {

		vendorDataById = new SparseArray<>();
		// ID 302 maps to the built-in defaults. append assumes keys arrive in ascending order;
		// SparseArray handles other orders more slowly.
		vendorDataById.append(302, DEFAULT_VENDOR_DATA);
		for (int i = 0; i < defaultVendorData.size(); i++) {
			int searchId = defaultVendorData.keyAt(i);
			// Each configured entry is parsed on top of the built-in defaults, so missing fields
			// fall back to them.
			ReaderAdvertisement parse = ReaderAdvertisement.parse(defaultVendorData.valueAt(i), DEFAULT_VENDOR_DATA);
			vendorDataById.append(searchId, parse);
		}
	}

	/**
	 * Deserialize Java {@linkplain UUID} from little-endian byte array.
	 *
	 * @param bytes serialized {@linkplain UUID} object.
	 * @return deserialized reader UUID object.
	 */
	private static UUID parseUuid(final byte[] bytes) {
		final ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
		// The 128-bit UUID is sent least-significant byte first, so the low 8 bytes come first and
		// both halves are read little-endian.
		long lsb = buffer.getLong();
		long msb = buffer.getLong();
		return new UUID(msb, lsb);
	}

	public static UUID parseServiceUuid(final byte[] bytes) {
		UUID serviceUuid = READER_SERVICE_UUID;
		try {
			FragmentInputStream is = new FragmentInputStream(bytes);
			AdStructure ad;
			do {
				ad = is.readObject();
				if(ad == null)
					break;
				if (ad.getType() == AD_TYPE_UUID128) {
					if (ad.getData().length == 16) {
						// If several entries match, the last valid one wins.
						serviceUuid = parseUuid(ad.getData());
					}
				}
			} while (true);

		}catch (Exception ex){
			LOG.debug("Failed to parse advertisement package");
		}
		return serviceUuid;
	}

	public static String decodeName(final byte[] bytes) {
		// This uses the platform default charset.
		return new String(bytes);
	}

	/**
	 * Parse advertisement payload. In case given advertisement does not contain
	 * 16-bytes 'full 128-bit service UUID' value a default value of
	 * {@link AdvertisementParser#READER_SERVICE_UUID} is used.
	 *
	 * @param bytes advertisement payload received from BLE scan callback.
	 * @return service UUID, vendor data and reader name from the payload, with
	 *         defaults for missing values.
	 */
	public AdvertisementData parseAdvertisement(final byte[] bytes) {
		UUID serviceUuid = READER_SERVICE_UUID;
		ReaderAdvertisement vendorData = DEFAULT_VENDOR_DATA;
		String readerName = "";
		try {
			FragmentInputStream is = new FragmentInputStream(bytes);
			AdStructure ad;
			do {
				ad = is.readObject();
				if (ad == null)
					break;
				switch (ad.getType()) {
					case AD_TYPE_COMPLETE_NAME:
					case AD_TYPE_SHORT_NAME:
						// A name from either a complete or shortened entry is accepted. Whichever
						// appears last wins.
						readerName = decodeName(ad.getData());
						break;
					case AD_TYPE_MANUFACTURER:
						vendorData = parseVendorData(ad.getData());
						break;
					case AD_TYPE_UUID128:
						if (ad.getData().length == 16) {
							serviceUuid = parseUuid(ad.getData());
						}
						break;
				}
			} while (true);
		} catch (final Exception e) {
			LOG.debug("Failed to parse advertisement package");
		}

		return new AdvertisementData(serviceUuid, vendorData, readerName);
	}

	public ReaderAdvertisement parseVendorData(byte[] vendorData) {
		try {
			ByteBuffer wrap = ByteBuffer.wrap(vendorData);
			// The first two bytes are the little-endian company ID used to pick the defaults.
			// Fewer than 2 bytes throws, which returns DEFAULT_VENDOR_DATA.
			Short id = Short.reverseBytes(wrap.getShort());
			// An unknown ID falls back to DEFAULT_VENDOR_DATA as the base for parsing.
			return ReaderAdvertisement.parse(vendorData, this.vendorDataById.get(id, DEFAULT_VENDOR_DATA));
		} catch (RuntimeException e) {
			return DEFAULT_VENDOR_DATA;
		}
	}
}
