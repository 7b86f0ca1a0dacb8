/*
 * Adds nothing to BaseAuthenticatorActivity, so all behaviour comes from the base class.
 */
package com.bravora.accepttopinauthenticator.activities

import com.bravora.accepttobaseauthenticator.views.BaseAuthenticatorActivity

class PinAuthenticatorActivity: BaseAuthenticatorActivity()
