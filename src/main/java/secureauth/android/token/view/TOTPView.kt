/*
 * Shows a token's current passcode as text and redraws it each time a PasscodeScheduler fires.
 * Every constructor runs init, which creates the scheduler with slow refresh on, so it exists
 * before start, stop or setToken are called. setToken copies the token's period into the scheduler
 * and renders at once, and start renders and begins scheduling only when a token is set.
 */
package secureauth.android.token.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import secureauth.android.token.common.PasscodeScheduler
import com.branonor.authenticate.core.token.Token

class TOTPView : AppCompatTextView {
    private var token: Token? = null
    private var mPasscodeScheduler: PasscodeScheduler? = null

    constructor(context: Context?) : super(context!!) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!, attrs, defStyleAttr
    ) {
        init()
    }

    private fun init() {
        mPasscodeScheduler = PasscodeScheduler()
        mPasscodeScheduler!!.setSlowRefresh(true)
    }

    fun start() {
        if (token != null) {
            renderToken()
            mPasscodeScheduler!!.start(mPasscodeSchedulerListener)
        }
    }

    fun stop() {
        mPasscodeScheduler!!.stop()
    }

    fun setToken(token: Token?) {
        // A null token is stored without redrawing, so the old text stays and later refreshes
        // return early.
        this.token = token
        if (token != null) {
            mPasscodeScheduler!!.setPeriod(token.getPeriod())
            renderToken()
        }
    }

    private val mPasscodeSchedulerListener: PasscodeScheduler.Listener =
        object : PasscodeScheduler.Listener {
            override fun onRefresh(remainingSecs: Int) {
                // Each tick asks the token for a fresh passcode instead of reusing the last one.
                renderToken()
            }
        }

    private fun renderToken() {
        if (token == null) return
        val passcode: String = token!!.generatePasscode()
        text = formatTOTP(passcode)
    }

    // Splits the passcode into two halves separated by a space.
    private fun formatTOTP(str: String): String {
        val sb = StringBuilder(str)
        val len = sb.length
        if (len > 0) {
            // With six characters half is 3, so "123456" becomes "123 456". With seven, "1234567"
            // becomes "123 4567", leaving the shorter part first.
            val half = len / 2
            sb.insert(half, " ")
        }
        return sb.toString()
    }
}
