/*
 * Rebuilds the navigation arguments for the QR code screen from a Bundle, checking each key by
 * name. Only isBasicModeVersion and requestKey are required; qrcodeType falls back to SMART_SCAN
 * and deeplink to null when their keys are absent.
 */
package com.soldenix.common.ui.qrcode

import android.os.Bundle
import android.os.Parcelable
import com.soldenix.common.tools.qr.QrCodeType
import androidx.navigation.NavArgs
import java.io.Serializable

data class SmartQRCodeFragmentArgs(
	val isBasicModeVersion: Boolean,
	val requestKey: String,
	val qrcodeType: QrCodeType = QrCodeType.SMART_SCAN,
	val deeplink: String? = null
) : NavArgs {
	companion object {
		@Suppress("UNCHECKED_CAST")
		@JvmStatic
		fun fromBundle(bundle: Bundle): SmartQRCodeFragmentArgs {
			val _isBasicModeVersion: Boolean
			val _requestKey: String
			val _qrcodeType: QrCodeType
			val _deeplink: String?
			bundle.classLoader = SmartQRCodeFragmentArgs::class.java.getClassLoader()
			// qrcodeType is read first, so a bad qrcodeType value throws before the required keys
			// are even checked.
			_qrcodeType = if (bundle.containsKey("qrcodeType")) {
				if (!Parcelable::class.java.isAssignableFrom(QrCodeType::class.java) &&
						!Serializable::class.java.isAssignableFrom(QrCodeType::class.java)) {
					throw UnsupportedOperationException(QrCodeType::class.java.getName() +
							" must implement Parcelable or Serializable or must be an Enum.")
				}
				// A present key holding null is rejected rather than replaced by SMART_SCAN; the
				// default applies only when the key is missing.
				bundle.get("qrcodeType") as QrCodeType?
					?: throw IllegalArgumentException("Argument \"qrcodeType\" is marked as non-null but was passed a null value.")
			} else {
				QrCodeType.SMART_SCAN
			}
			if (!bundle.containsKey("isBasicModeVersion")) {
				throw IllegalArgumentException("Required argument \"isBasicModeVersion\" is missing and does not have an android:defaultValue")
			}
			_isBasicModeVersion = bundle.getBoolean("isBasicModeVersion")
			if (!bundle.containsKey("requestKey")) {
				throw IllegalArgumentException("Required argument \"requestKey\" is missing and does not have an android:defaultValue")
			}
			// requestKey must be both present and non-null, and either failure raises
			// IllegalArgumentException.
			_requestKey = bundle.getString("requestKey") ?:throw IllegalArgumentException("Argument \"requestKey\" is marked as non-null but was passed a null value.")
			// Unlike requestKey, a present deeplink key may hold null, which is passed through
			// unchanged.
			_deeplink = if (bundle.containsKey("deeplink")) {
				bundle.getString("deeplink")
			} else {
				null
			}
			return SmartQRCodeFragmentArgs(_isBasicModeVersion, _requestKey, _qrcodeType, _deeplink)
		}
	}
}
