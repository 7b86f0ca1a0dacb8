package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * Values are held in wider signed types than PNG's unsigned fields; all default to zero.
 */
@Keep
class DisplayPNGCharacteristicsDescriptor {
    var width: Long = 0
    var height: Long = 0
    var bitDepth: Short = 0
    var colorType: Short = 0
    var compression: Short = 0
    var filter: Short = 0
    var interlace: Short = 0
}
