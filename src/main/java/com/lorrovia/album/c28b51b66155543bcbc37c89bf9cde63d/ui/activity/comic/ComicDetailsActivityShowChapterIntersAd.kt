package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

/**
 * 插屏广告委托
 */
internal class ComicDetailsActivityShowChapterIntersAd(
    private val activity: ComicDetailsActivity,
    adsViewModel: AdsViewModel,
    scene: String
) : IntersAdStateDelegate(adsViewModel, scene) {
    /**
     * Calls super first so the base close handling runs before the toast. The stored coupon time
     * read below decides the VIP offer.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)

        // 广告关闭后，显示一次广告提示
        activity.showAdAnnoyToastOnce()

        val context = activity.applicationContext

        activity.showAfterIntersVip(SpUtil.getLong(context, "KEY_COUPON_TIME", 0L))
    }
}
