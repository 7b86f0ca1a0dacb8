package app.ui.helpers

import android.content.Context
import android.util.DisplayMetrics
import android.widget.EditText
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog

/**
 * Wraps the EditText into FrameLayout with defined margins.
 * Sets the wrapping FrameLayout as the dialog view so that to have the defined margins
 * around the EditText inside the AlertDialog, and returns this builder.
 *
 * @param editText parameter is the EditText view to be wrapped into the layout.
 */
fun AlertDialog.Builder.wrapWithMargins(editText: EditText)
        : AlertDialog.Builder {

    val editTextLayout = FrameLayout(context)
    editTextLayout.addView(editText)

    val params = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT)
    // Margins are 16dp left and right, 8dp top and none at the bottom. At densityDpi 320 the sides
    // get 32px and the top 16px. toInt() drops any fraction.
    params.setMargins(
        16f.dpToPx(context).toInt(), // left
        (16f / 2).dpToPx(context).toInt(), // top
        16f.dpToPx(context).toInt(), // right
        0) // bottom

    editTextLayout.layoutParams = params
    // A view's margins are applied only by its parent, so the margined layout is nested inside an
    // outer FrameLayout, and the outer one becomes the dialog view.
    val parentLayout = FrameLayout(context)
    parentLayout.addView(editTextLayout)
    setView(parentLayout)

    return this
}


/**
 * Converts the number of density-independent pixels (dp) to the number of pixels (px).
 * */
private fun Float.dpToPx(context: Context): Float {
    // DENSITY_DEFAULT is 160, so the factor is densityDpi / 160. For example, 480 dpi gives 3.0.
    val conversionFactor = context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT.toFloat()
    return this * conversionFactor
}
