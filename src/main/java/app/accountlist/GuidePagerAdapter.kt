/*
 * Supplies the onboarding guide pages to a ViewPager2, with one GuideFragment per position that
 * pairs a step's image with its text. The page count comes from GuideCount, and each position is
 * turned into a GuideStep before its text is built. A step's text is a localized full sentence in
 * which one or two localized fragments are found by search and given a colour or bold span. Any
 * failure while styling falls back to the plain full text, so a translation whose fragment no
 * longer appears word for word in the sentence still shows, only unstyled.
 */
package app.accountlist

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.guide.GuideFragment
import com.soldenix.common.isDemoModeEnabled
import com.soldenix.common.localization.LocalizedStrings
import secureauth.android.token.R

class GuidePagerAdapter(private val fragment: Fragment) : FragmentStateAdapter(fragment) {

    override fun getItemCount() = GuideCount.getGuideCount()

    /**
     * Compares the step's enum position with the last index of the current count. In demo mode the
     * count is 1, so GUIDE_0 is already last; otherwise GUIDE_4 (ordinal 4) is last.
     */
    fun isLastPage(page: GuideStep): Boolean = page.ordinal == GuideCount.getGuideCount() - 1

    override fun createFragment(position: Int): Fragment {
        // Positions outside 0..4 would map to GUIDE_0 through the fallback in fromValue.
        // ViewPager2 only asks for positions below the item count, so positions stay within the
        // first one or five steps.
        val step = GuideStep.fromValue(position)
        val text = buildGuideText(step)
        return GuideFragment.create(
            step.image,
            text
        )
    }

    private fun buildGuideText(step: GuideStep): CharSequence {
        return when (step) {
            GuideStep.GUIDE_0 -> {
                // Demo mode shows a different first-page string with no styling at all.
                if (isDemoModeEnabled()){
                    LocalizedStrings.string(R.string.guide_guide0_full_jpmc)
                }else {
                    val text = LocalizedStrings.string(R.string.guide_guide0_full)
                    try {
                        // indexOf finds only the first occurrence, and the span runs from its
                        // start to start plus fragment length. For example, a fragment found at 4
                        // with length 3 gives the range 4 to 7.
                        val from = text.indexOf(LocalizedStrings.string(R.string.guide_guide0_part1))
                        val to = from + LocalizedStrings.string(R.string.guide_guide0_part1).length

                        val spannableString = SpannableStringBuilder(text)
                        // If the fragment is missing, from is -1 and setSpan rejects the negative
                        // start with an exception, so the catch below returns the unstyled text.
                        // An exception from requireActivity when the fragment has no activity also
                        // ends up there.
                        spannableString.setSpan(
                            ForegroundColorSpan(
                                ContextCompat.getColor(
                                    fragment.requireActivity(),
                                    R.color.color_blue_guide
                                )
                            ),
                            from,
                            to,
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        spannableString
                    } catch (e: Exception) {
                        text
                    }
                }
            }

            GuideStep.GUIDE_1 -> {
                val text = LocalizedStrings.string(R.string.guide_guide1_full)
                try {
                    // Both fragments are located separately in the same full text. If either is
                    // missing, its start is -1 and the whole step falls back to plain text, even
                    // when the other fragment was found.
                    val from1 = text.indexOf(LocalizedStrings.string(R.string.guide_guide1_part1))
                    val to1 = from1 + LocalizedStrings.string(R.string.guide_guide1_part1).length

                    val from2 = text.indexOf(LocalizedStrings.string(R.string.guide_guide1_part2))
                    val to2 = from2 + LocalizedStrings.string(R.string.guide_guide1_part2).length

                    val spannableString = SpannableStringBuilder(text)
                    // INCLUSIVE_EXCLUSIVE means text inserted at the span's start joins the span
                    // and text inserted at its end stays outside. This matters only if the builder
                    // is edited later.
                    spannableString.setSpan(
                        StyleSpan(Typeface.BOLD),
                        from1,
                        to1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    // The second span is applied on top of the first, so if the two ranges
                    // overlap, both styles show on the shared characters.
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                fragment.requireActivity(),
                                R.color.color_blue_guide
                            )
                        ),
                        from2,
                        to2,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spannableString
                } catch (e: Exception) {
                    // Returns the plain String, which is still a CharSequence, so GuideFragment
                    // gets text either way.
                    text
                }
            }

            GuideStep.GUIDE_2 -> {
                val text = LocalizedStrings.string(R.string.guide_guide2_full)
                try {
                    val from1 = text.indexOf(LocalizedStrings.string(R.string.guide_guide2_part1))
                    val to1 = from1 + LocalizedStrings.string(R.string.guide_guide2_part1).length

                    val from2 = text.indexOf(LocalizedStrings.string(R.string.guide_guide2_part2))
                    val to2 = from2 + LocalizedStrings.string(R.string.guide_guide2_part2).length

                    val spannableString = SpannableStringBuilder(text)
                    // GUIDE_2 colours its first fragment green and its second red, unlike the blue
                    // used on the other steps.
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                fragment.requireActivity(),
                                R.color.color_primary_green
                            )
                        ),
                        from1,
                        to1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    spannableString.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                fragment.requireActivity(),
                                R.color.color_red
                            )
                        ),
                        from2,
                        to2,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spannableString
                } catch (e: Exception) {
                    text
                }
            }

            GuideStep.GUIDE_3 -> {
                val text = LocalizedStrings.string(R.string.guide_guide3_full)
                try {
                    val from1 = text.indexOf(LocalizedStrings.string(R.string.guide_guide3_part1))
                    val to1 = from1 + LocalizedStrings.string(R.string.guide_guide3_part1).length

                    val from2 = text.indexOf(LocalizedStrings.string(R.string.guide_guide3_part2))
                    val to2 = from2 + LocalizedStrings.string(R.string.guide_guide3_part2).length

                    val spannableString = SpannableStringBuilder(text)
                    // GUIDE_3 uses green for its first fragment and blue for its second.
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                fragment.requireActivity(),
                                R.color.color_primary_green
                            )
                        ),
                        from1,
                        to1,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )

                    spannableString.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                fragment.requireActivity(),
                                R.color.color_blue_guide
                            )
                        ),
                        from2,
                        to2,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spannableString
                } catch (e: Exception) {
                    text
                }
            }

            GuideStep.GUIDE_4 -> {
                val text = LocalizedStrings.string(R.string.guide_guide4_full)
                try {
                    // Follows the same single-fragment pattern as the non-demo GUIDE_0 branch,
                    // including the plain-text fallback when the fragment cannot be found.
                    val from = text.indexOf(LocalizedStrings.string(R.string.guide_guide4_part1))
                    val to = from + LocalizedStrings.string(R.string.guide_guide4_part1).length

                    val spannableString = SpannableStringBuilder(text)
                    spannableString.setSpan(
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                fragment.requireActivity(),
                                R.color.color_blue_guide
                            )
                        ),
                        from,
                        to,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    spannableString
                } catch (e: Exception) {
                    text
                }
            }
        }
    }
}
