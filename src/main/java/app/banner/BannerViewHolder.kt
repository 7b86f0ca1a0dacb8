/*
 * Binds a banner's title, message and icon resource into the item layout, and sends any tap on the
 * whole item to the supplied click callback.
 */
package app.banner

import app.ui.binding.BannerItemBinding
import com.soldenix.common.model.SimpleBannerItem

class BannerViewHolder(
        private val binding: BannerItemBinding,
        onClick: () -> Unit
) : ExpandableViewHolder(binding) {

    init {
        binding.root.setOnClickListener { onClick() }
    }

    fun bindBanner(banner: SimpleBannerItem) {
        binding.bannerTitle.text = banner.title
        binding.bannerMessage.text = banner.message
        binding.bannerIcon.setImageResource(banner.iconRes)
    }

}
