/*
 * Shows the guide pages in a horizontal ViewPager2 linked to a circle indicator. The button row
 * stays hidden until the selected page is the adapter's last step. The pair-device button then
 * turns off the show-guide preference, opens StartActivity and finishes the host activity, so the
 * guide is not shown again.
 */
package com.soldenix.common.ui.guide

import android.animation.LayoutTransition
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import app.ui.binding.PairGuideBinding
import com.soldenix.common.localization.LocalizedStrings
import com.soldenix.common.ui.BaseFragment
import com.soldenix.common.ui.start.StartActivity
import com.soldenix.common.ui.viewbinding.fragmentViewBinding
import app.accountlist.GuidePagerAdapter
import app.accountlist.GuideStep
import prefs.AppPrefs
import secureauth.android.token.R

class GuideFragment : BaseFragment(R.layout.fragment_guide_parent) {
    internal val binding by fragmentViewBinding(PairGuideBinding::bind)

    private val pagerAdapter: GuidePagerAdapter by lazy { GuidePagerAdapter(this) }

    companion object GuideFragmentFactory {
        fun create() = GuideFragment()
    }

    private fun clearFirstRunFlag() {
        // The guide has been seen, so the splash goes on to the start screen from now on.
        AppPrefs.instance.setShouldShowGuide(false)
    }

    private fun setUIStrings() {
        binding.btnPairDevice.text = LocalizedStrings.string(getString(R.string.guide_pair_device))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setUIStrings()

        // CHANGING transitions animate the row when its layout changes. INVISIBLE, unlike GONE,
        // keeps the row's space in the layout while it is hidden.
        binding.layoutButtons.apply {
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
            visibility = View.INVISIBLE
        }

        binding.apply {
            viewPagerGuide.apply {
                adapter = pagerAdapter
                orientation = ViewPager2.ORIENTATION_HORIZONTAL

                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)

                        // Each selected position is turned into a GuideStep before the adapter is
                        // asked. For example, landing on the last step shows the buttons, and
                        // swiping back from it hides them again.
                        layoutButtons.visibility =
                            if (!pagerAdapter.isLastPage(GuideStep.fromValue(position)))
                                View.INVISIBLE else View.VISIBLE
                    }
                })
            }
            circleIndicator.setViewPager(viewPagerGuide)

            // The flag is cleared before navigating, so the preference is already off when
            // StartActivity opens and this activity is finished.
            btnPairDevice.setOnClickListener {
                clearFirstRunFlag()
                startActivity(Intent(context, StartActivity::class.java))
                requireActivity().finish()
            }
        }
    }
}
