/*
 * A full-area loading overlay. It inflates its binding into itself, then reads styled attributes
 * to build a ProgressBar inside a padded box that may carry a drawable background, and centers
 * that box in the binding's container. All of this is built once, from init; when no attrs are
 * given, only the inflated layout is shown and no spinner is added. Its touch listeners and
 * onInterceptTouchEvent all return true, so touches that land on the overlay are used up here and
 * never reach the views behind it.
 */
package com.soldenix.common.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.github.mikephil.charting.utils.Utils
import app.ui.binding.LicenseStore
import app.logging.Logger
import secureauth.android.token.R

class ItsMeProgressBar
@JvmOverloads
constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    // Inflated without attaching to this view; init adds the root itself before readAttributes
    // uses binding.container.
    val binding: LicenseStore by lazy {
        LicenseStore.inflate(LayoutInflater.from(context), this, false)
    }

    private var size: Int? = null
    private var backgroundColor: Int = 0
    private var loaderColor: Int? = null
    private var backgroundDrawable: Drawable? = null
    private var tintColor: Int? = null
    private var secondaryColor: Int? = null
    // width and height are read only by the fallback size branch, where they become the spinner's
    // pixel layout size.
    private var width: Float? = 0f
    private var height: Float? = 0f

    init {
        addView(binding.root)
        readAttributes(context, attrs)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun readAttributes(context: Context?, attrs: AttributeSet?) {
        context ?: return

        attrs ?: return
        context.theme
            .obtainStyledAttributes(attrs, R.styleable.ItsMeProgressBar, 0, 0)
            .apply {
                backgroundColor =
                    getColor(
                        0,
                        ContextCompat.getColor(context, android.R.color.transparent)
                    )

                loaderColor =
                    getColor(
                        1,
                        ContextCompat.getColor(context, R.color.color_primary_accent)
                    )

                secondaryColor =
                    getColor(
                        4,
                        ContextCompat.getColor(context, R.color.color_primary_accent)
                    )

                tintColor =
                    getColor(
                        5,
                        ContextCompat.getColor(context, R.color.color_primary_accent)
                    )

                // A missing size attribute yields -1, which falls to the else branch below. Any
                // value other than 0, 1 or 2 does the same.
                size = getInt(6, -1)

                width = getDimension(7, 0f)

                height = getDimension(3, 0f)

                // A resource id of 0 means no drawable was set, so backgroundDrawable stays null
                // and the box keeps its default background.
                val loaderDrawable =
                    getResourceId(2, 0)
                if (loaderDrawable != 0) {
                    backgroundDrawable = ContextCompat.getDrawable(context, loaderDrawable)
                }

                // Sizes 0, 1 and 2 pick the platform small, default and large spinner styles.
                // Otherwise getDimension's pixel values are truncated, so a width of 120.7f gives
                // a 120 px spinner.
                val progress =
                    when (size) {
                        0 -> ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
                        1 -> ProgressBar(context, null, android.R.attr.progressBarStyle)
                        2 -> ProgressBar(context, null, android.R.attr.progressBarStyleLarge)
                        else ->
                            ProgressBar(context, null, android.R.attr.progressBarStyle).apply {
                                layoutParams =
                                    LayoutParams(
                                        this@ItsMeProgressBar.width!!.toInt(),
                                        this@ItsMeProgressBar.height!!.toInt()
                                    )
                            }
                    }

                // A generated id is needed because ConstraintSet.connect refers to views by id.
                val backgroundView =
                    ConstraintLayout(context, null, 0).apply {
                        id = View.generateViewId()
                        backgroundDrawable
                            ?.let { background = it }
                        addView(progress)
                        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                        // Adds 32dp of padding on every side, converted to pixels, so the box is
                        // larger than the spinner it wraps.
                        setPadding(
                            Utils.convertDpToPixel(32f).toInt(),
                            Utils.convertDpToPixel(32f).toInt(),
                            Utils.convertDpToPixel(32f).toInt(),
                            Utils.convertDpToPixel(32f).toInt()
                        )
                        elevation = 2f
                        z = 2f
                    }

                // Raises the whole overlay above its siblings so it draws and receives touches on
                // top of them.
                z = 10f

                binding.container.addView(backgroundView)

                // Center the loader inside the container
                val constraintSet = ConstraintSet()
                // clone must run after addView so the set knows backgroundView. Tying all four
                // edges to the parent centers it both ways. If this throws, the error is logged
                // and the box stays unconstrained.
                try {
                    constraintSet.clone(binding.container)
                    constraintSet.connect(backgroundView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0)
                    constraintSet.connect(backgroundView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0)
                    constraintSet.connect(backgroundView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
                    constraintSet.connect(backgroundView.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0)
                    constraintSet.applyTo(binding.container)
                } catch (e: Exception) {
                    Logger.log("ERROR: $e")
                }

                // Defaults to transparent, so without the attribute the content behind stays
                // visible but still cannot be touched.
                setBackgroundColor(backgroundColor)

                // Both listeners return true, which marks each touch as handled.
                binding.container.setOnTouchListener { v, event -> onBindingTouch(v, event) }
                setOnTouchListener { v, event -> onSelfTouch(v, event) }

                // Setting a click listener also makes the container clickable.
                binding.container.setOnClickListener { v -> onBindingClick(v) }

                // Release
                recycle()
            }
    }

    private fun onBindingTouch(v: View, event: MotionEvent): Boolean {
        return true
    }

    private fun onSelfTouch(v: View, event: MotionEvent): Boolean {
        return true
    }

    private fun onBindingClick(v: View) {
    }

    // Consumes all touches so views underneath the loader stay inactive
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }
}
