/*
 * Base activity for ambient-aware watch screens. onCreate attaches an ambient controller, and
 * every ambient callback then calls onUpdateDisplay with the controller's current state. That
 * method paints the R.id.container view black in ambient mode and the dark background otherwise.
 * Subclasses override onUpdateDisplay to recolour more views and must call super.
 */
package secureauth.android.token.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.wear.ambient.AmbientModeSupport
import secureauth.android.token.R

open class AmbientActivity : AppCompatActivity(), AmbientModeSupport.AmbientCallbackProvider {

    /**
     * Set in onCreate. The callbacks dereference it with !!, so they rely on onCreate having run
     * first.
     */
    protected var controller: AmbientModeSupport.AmbientController? = null

    private var mContainerView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        controller = AmbientModeSupport.attach(this)
    }

    override fun getAmbientCallback(): AmbientModeSupport.AmbientCallback {
        return object : AmbientModeSupport.AmbientCallback() {
            override fun onEnterAmbient(ambientDetails: Bundle) {
                super.onEnterAmbient(ambientDetails)
                onUpdateDisplay(controller!!.isAmbient)
            }

            override fun onUpdateAmbient() {
                super.onUpdateAmbient()
                // Update the content
                onUpdateDisplay(controller!!.isAmbient)
            }

            override fun onExitAmbient() {
                // The display is updated before super runs, using isAmbient as read at that
                // moment.
                onUpdateDisplay(controller!!.isAmbient)
                super.onExitAmbient()
            }

            override fun onAmbientOffloadInvalidated() {
                super.onAmbientOffloadInvalidated()
            }
        }
    }

    /**
     * The container is looked up on the first call and then cached. The layout set by the subclass
     * must contain R.id.container.
     */
    protected open fun onUpdateDisplay(isAmbient: Boolean) {
        if (mContainerView == null) {
            mContainerView = findViewById(R.id.container)
        }

        if (isAmbient) {
            mContainerView!!.setBackgroundColor(ContextCompat.getColor(this, android.R.color.black))
        } else {
            mContainerView!!.setBackgroundColor(ContextCompat.getColor(this, R.color.background_dark))
        }
    }
}
