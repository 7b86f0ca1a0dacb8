/*
 * Adds a clickable label showing the current account's short name and the app version to a screen,
 * but only when that account's license has debug enabled. The button is built and styled first,
 * then added to a ConstraintLayout root and pinned near its bottom-end corner; any other kind of
 * root gets no button.
 */
package app.watermark

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import app.account.pairing.AccountHolder
import app.account.pairing.AccountNameFormatter
import app.account.pairing.AppVersionCode
import com.github.mikephil.charting.utils.Utils
import app.logging.Logger
import secureauth.android.token.R
import java.util.Locale

object WatermarkOverlay {
    fun addWatermark(context: Context, layoutRoot: ViewGroup?, clickListener: (() -> Unit)) {
        // Returns silently when there is no current account or its license is null.
        val license = AccountHolder.currentAccount()?.license ?: return
        val isDebugEnabled = license.debugEnabled
        val showWaterMark =  isDebugEnabled
        // only shown when the license has debug enabled
        if (!showWaterMark) return

        val button = Button(context)
        button.id = R.id.watermark
        button.setTextColor(ContextCompat.getColor(context, R.color.color_white))
        // Height is 35dp converted to pixels for the device density.
        button.layoutParams = ViewGroup.LayoutParams(button.width, Utils.convertDpToPixel(35f).toInt())

        button.setPadding(
          Utils.convertDpToPixel(8f).toInt(),
          Utils.convertDpToPixel(4f).toInt(),
          Utils.convertDpToPixel(8f).toInt(),
          Utils.convertDpToPixel(4f).toInt()
        )

        button.typeface = Typeface.DEFAULT
        button.background = ContextCompat.getDrawable(context, R.drawable.watermark_mfa_border20)
        // With no account the name is empty, so a version of 42 gives the label " (42)", while a
        // name "Ann" gives "ANN (42)".
        val displayName = AccountHolder.currentAccount()?.let { AccountNameFormatter.formatLabel(it, AccountNameFormatter.DisplayNameStyles.DisplayNameStyle.SHORT, false) } ?: ""
        val versionRes = AppVersionCode.getVersionCode()
        // Locale.ROOT keeps the uppercasing free of locale-specific rules such as Turkish dotted
        // i.
        val displayVersion = "$displayName ($versionRes)".uppercase(Locale.ROOT)
        button.text = displayVersion
        button.setOnClickListener { clickListener() }
        // Only a ConstraintLayout root gets the button; a LinearLayout or any other root leaves it
        // unattached.
        when (layoutRoot) {
            is ConstraintLayout -> {
                // add the button overlay and its constraints
                layoutRoot.addView(button)
                val containerConstraints = ConstraintSet()
                try {
                    // addView runs before clone and applyTo so the button is already a child the
                    // set can constrain.
                    containerConstraints.clone(layoutRoot)
                    // Pins the button's end edge to the parent's end (id 0 is the parent) with an
                    // 8dp margin.
                    containerConstraints.connect(
                        button.id, 7 /** end */, 0,
                        7 /** end */, Utils.convertDpToPixel(8f).toInt()
                    )
                    val bottom = 4 /** bottom */
                    // Places the bottom edge 80dp above the parent's bottom.
                    containerConstraints.connect(
                        button.id, bottom, 0,
                        bottom, Utils.convertDpToPixel(80f).toInt()
                    )
                    containerConstraints.applyTo(layoutRoot)
                } catch (e: Exception) {
                    // A failure is only logged; the button stays added but without these
                    // constraints.
                    Logger.error(e, "Error creating watermark")
                }
            }
            is LinearLayout -> {
            }
            else -> {
            }
        }

    }
}
