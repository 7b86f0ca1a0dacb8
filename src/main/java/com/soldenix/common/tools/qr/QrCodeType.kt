/*
 * Each constant carries a predicate that checks raw QR text with substring tests. The tests
 * overlap: text containing both "secret=" and "invitation_token" satisfies TOTP and
 * PAIRING_ACCOUNT.
 */
package com.soldenix.common.tools.qr

import java.io.Serializable

enum class QrCodeType(val isMatch: (String) -> Boolean): Serializable {
    AUTHENTICATE_PAIRING_ACCOUNT({ qr -> qr.contains("enrollmentcode=") && qr.contains("saver=") }),
    AUTHENTICATE_QR_LOGIN({ qr -> qr.contains("qrLogin") && qr.contains("mobileServicesUrl=") }),
    /**
     * Either marker alone is enough here, unlike the first two types, which need both markers.
     */
    TOTP({ qr -> qr.contains("ATType=") || qr.contains("secret=") }),
    WORKSTATION({ qr -> qr.contains("unique_workstation_id") }),
    // Never recognized from the QR content
    QR_LOGIN({ _ -> false }),
    PAIRING_ACCOUNT({ qr -> qr.contains("invitation_token") }),
    // Never recognized from the QR content
    SMART_SCAN({ _ -> false })
}
