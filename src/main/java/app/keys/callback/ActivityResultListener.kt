package app.keys.callback

/**
 * Receives the reader connections made over NFC (host card emulation), reported like the BLE ones.
 */
interface ActivityResultListener : ReaderActivityListener
