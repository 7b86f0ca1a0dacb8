/*
 * Activity that adds nothing to BaseAuthenticatorActivity and takes all of its behaviour from it.
 */
package com.bravora.accepttofingerprintauthenticator.activities

import com.bravora.accepttobaseauthenticator.views.BaseAuthenticatorActivity

class FingerprintAuthenticatorActivity : BaseAuthenticatorActivity()
