/*
 * Inflates the logger layout, sets it as this screen's content, then hands its container view to
 * initViews.
 */
package com.soldenix.common.ui.internallogger

import android.os.Bundle
import app.ui.binding.InternalLoggerBinding
import app.util.LazyFactory
import com.soldenix.common.ui.BaseActivity

class InternalLoggerActivity : BaseActivity() {

    private val binding by LazyFactory.create { InternalLoggerBinding.inflate(layoutInflater) }

    override var showFlavorTag = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        // Runs after setContentView, so the container is already part of the shown layout.
        initViews(binding.container)
    }

}
