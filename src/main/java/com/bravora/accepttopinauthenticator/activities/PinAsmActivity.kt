/*
 * Adds nothing to BaseAsmActivity, so all behaviour comes from the base class.
 */
package com.bravora.accepttopinauthenticator.activities

import com.bravora.accepttobaseauthenticator.views.BaseAsmActivity

class PinAsmActivity: BaseAsmActivity()
