package com.bravora.accepttofidocore.messaging

import androidx.annotation.Keep

/**
 * Both parts are mutable; version 1.0 is Version(1, 0).
 */
@Keep
class Version(var major: Int, var minor: Int)
