package base

import android.app.Application

/**
 * Base of the app's Application; the Hilt-generated HiltComponentActivity extends it.
 */
abstract class BaseApplication : Application()
