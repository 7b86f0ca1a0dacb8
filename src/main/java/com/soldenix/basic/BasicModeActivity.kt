/*
 * Shows the basic-mode screen: onCreate installs the binding's root and passes binding.content to
 * initViews, and each resume registers with ActivityNavigator and refreshes lock status.
 */
package com.soldenix.basic

import android.os.Bundle
import androidx.activity.viewModels
import com.soldenix.common.ui.BaseActivity
import app.ui.binding.BasicModeBinding
import navigation.ActivityNavigator
import app.util.lazyFactory

class BasicModeActivity : BaseActivity() {

  private val binding by lazyFactory { BasicModeBinding.inflate(layoutInflater) }
  private val viewModel by viewModels<BasicModeActivityViewModel>()

  override var showFlavorTag = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(binding.root)
    initViews(binding.content)
  }

  override fun onResume() {
    super.onResume()
    ActivityNavigator.onActivityResumed(this)
    // Runs on every resume, so the lock policy is fetched again whenever the screen returns.
    viewModel.refreshLockStatus()
  }
}
