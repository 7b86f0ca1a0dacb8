/*
 * Base holder for loading placeholders that makes the whole row blink while shown.
 */
package app.banner

import android.animation.ValueAnimator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import androidx.viewbinding.ViewBinding
import com.soldenix.common.model.ExpandableItem
import com.soldenix.common.model.ExpandableLoading

open class LoadingViewHolder(binding: ViewBinding) : ExpandableViewHolder(binding) {

    open fun showLoading(loading: ExpandableItem<ExpandableLoading>) {
        // Alpha fades from 1.0 to 0.2 over 500 ms and back, repeating forever until the view's
        // animation is cleared or replaced.
        val blink = AlphaAnimation(1.0f, 0.2f).apply {
            duration = 500
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = Animation.REVERSE
        }
        itemView.startAnimation(blink)
    }
}
