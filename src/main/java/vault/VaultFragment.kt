/*
 * Runs the vault screen. It sets the toolbar title and starts a pulsing animation. A tap on unlock
 * adds a VaultDialogFragment to the child back stack. When that dialog reports unlock, the
 * asterisk is shown, the unlock button is hidden and the ring views spin in opposite directions.
 * View references are fetched once in onActivityCreated, after the fragment's view exists, and the
 * animation reads them later.
 */
package vault

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.soldenix.common.ui.BaseFragment
import pl.bclogic.pulsator4droid.library.PulsatorLayout
import secureauth.android.token.R

class VaultFragment : BaseFragment() {

    private var loadingLayout: ConstraintLayout? = null
    private var pulsator: PulsatorLayout? = null

    private var unlockButton: ImageButton? = null

    private var whiteView: View? = null
    private var asteriskView: View? = null
    private var lineInView: View? = null
    private var greenView: View? = null
    private var lineOutView: View? = null
    private var dottedView: View? = null

    companion object {

        private val TAG: String = VaultFragment::class.java.name

        fun newInstance(): VaultFragment {
            return VaultFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_vault, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The title view lives in the host activity's layout, not this fragment's, so it is looked
        // up through activity. The call is skipped if either is missing.
        activity?.findViewById<TextView>(R.id.toolbarTitle)?.setText(R.string.vault_screen_title)

        // view is set at this point because onCreateView has already returned the inflated layout.
        pulsator = view?.findViewById(R.id.pulsator)

        unlockButton = view?.findViewById(R.id.button_unlock)

        loadingLayout = view?.findViewById(R.id.cl_vault_loading)

        asteriskView = view?.findViewById(R.id.view_asterisk)

        lineInView = view?.findViewById(R.id.view_vault_line_in)
        greenView = view?.findViewById(R.id.view_vault_green)
        whiteView = view?.findViewById(R.id.view_vault_white)
        lineOutView = view?.findViewById(R.id.view_vault_line_out)
        dottedView = view?.findViewById(R.id.view_vault_dotted)

        // Stays hidden until startLoadingAnimation makes it visible.
        asteriskView?.visibility = View.INVISIBLE

        unlockButton?.setOnClickListener(::onUnlockClick)

        pulsator?.start()
    }

    /**
     * loadAnimation builds a new Animation on each call, so each rotated view runs its own
     * instance.
     */
    private fun rotateClockwise(view: View) {
        view.startAnimation(
            AnimationUtils.loadAnimation(activity, R.anim.rotate_clock_wise)
        )
    }

    private fun rotateAntiClockwise(view: View) {
        view.startAnimation(
            AnimationUtils.loadAnimation(activity, R.anim.rotate_anti_clock_wise)
        )
    }

    private fun onUnlockClick(view: View) {
        showVaultDialog()
    }

    private fun showVaultDialog() {
        val dialogFragment = VaultDialogFragment.newInstance()

        // The sheet is placed into R.id.fragmentContainer rather than shown as a dialog window. It
        // goes on the back stack so its own popBackStack call, made through this child manager,
        // removes it.
        childFragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, dialogFragment)
            .addToBackStack(null)
            .commit()

        // commit is asynchronous, so setting the listener right after it is in place before the
        // sheet's buttons exist to be tapped.
        dialogFragment.setListener(object : VaultDialogFragment.Listener {
            // Only unlock starts the animation. Cancel and fingerprint do nothing here.
            override fun onUnlock() {
                startLoadingAnimation()
            }

            override fun onCancel() {
            }

            override fun onFingerprint() {
            }
        })
    }

    private fun startLoadingAnimation() {
        asteriskView?.visibility = View.VISIBLE
        unlockButton?.visibility = View.INVISIBLE

        // Each !! throws if that view was missing from fragment_vault, or if this runs before
        // onActivityCreated has filled the fields.
        rotateClockwise(asteriskView!!)

        rotateClockwise(lineInView!!)
        rotateAntiClockwise(greenView!!)
        rotateAntiClockwise(lineOutView!!)
        rotateAntiClockwise(dottedView!!)
    }

}
