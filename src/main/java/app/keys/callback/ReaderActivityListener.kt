/*
 * Notified when a reader connection opens, with its opening type, and when it closes, with its
 * result; each argument may be null.
 */
package app.keys.callback

import com.assaabloy.mobilekeys.api.ble.OpeningResult
import com.assaabloy.mobilekeys.api.ble.OpeningType
import com.assaabloy.mobilekeys.api.ble.Reader

interface ReaderActivityListener {
    fun onReaderConnectionOpened(reader: Reader?, openingType: OpeningType?)
    fun onReaderConnectionClosed(reader: Reader?, openingResult: OpeningResult?)
}
