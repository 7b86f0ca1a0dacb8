/*
 * Shows one guide step: create puts an image resource and description text on a new fragment, and
 * once the view exists both are applied to the bound image and text views.
 */
package app.guide

import android.os.Bundle
import android.view.View
import app.ui.binding.StepImageBinding
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.viewbinding.viewBinding
import secureauth.android.token.R

class GuideFragment : BaseFragment(R.layout.fragment_guide) {

    companion object {
        /**
         * Sets the private fields directly on the new instance rather than through arguments.
         */
        fun create(
            imageAsset: Int,
            text: CharSequence,
        ): GuideFragment = GuideFragment().apply {
            this.imageResId = imageAsset
            this.text = text
        }
    }

    private var imageResId: Int = 0

    private var text: CharSequence? = null

    private val binding by viewBinding(StepImageBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the layout is inflated, since the binding reads its views from it.
        with(binding) {
            imageStep.setImageResource(imageResId)
            textDescription.text = text
        }
    }
}
