/*
 * Activity that adds nothing to BaseAsmActivity and takes all of its behaviour from it.
 */
package com.bravora.accepttofingerprintauthenticator.activities

import com.bravora.accepttobaseauthenticator.views.BaseAsmActivity

class FingerprintAsmActivity : BaseAsmActivity()
