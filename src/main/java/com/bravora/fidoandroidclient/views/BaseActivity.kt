/*
 * On creation, stores the application context in ApplicationContextProvider unless one is already
 * set, so the first activity created supplies it for later code.
 */
package com.bravora.fidoandroidclient.views

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

import com.bravora.accepttofidocore.util.ApplicationContextProvider

open class BaseActivity : AppCompatActivity() {

    private fun initialize() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(ApplicationContextProvider.getContext() == null){
            ApplicationContextProvider.setContext(applicationContext)
        }
        initialize()
    }
}
