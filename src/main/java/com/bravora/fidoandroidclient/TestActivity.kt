/*
 * An activity that does nothing on creation beyond showing the activity_test layout.
 */
package com.bravora.fidoandroidclient

import secureauth.android.token.R
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

class TestActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
    }
}
