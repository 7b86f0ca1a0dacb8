package com.bravora.accepttofidocore.util

import android.content.Context

/**
 * Only the application context is stored, so no Activity is held. getContext returns null until
 * setContext is called.
 */
object ApplicationContextProvider {
    private var context: Context? = null

    @JvmStatic
    fun setContext(context: Context) {
        this.context = context.applicationContext
    }

    @JvmStatic
    fun getContext(): Context? = context
}
