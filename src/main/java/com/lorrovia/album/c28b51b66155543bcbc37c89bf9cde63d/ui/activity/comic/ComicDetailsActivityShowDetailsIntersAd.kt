/*
 * Interstitial-ad delegate for the scene given by the caller. Its only addition to
 * IntersAdStateDelegate is on close: it runs the base close handling first and then asks the
 * activity to show its one-time ad toast.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

/**
 * 插屏广告委托
 */
internal class ComicDetailsActivityShowDetailsIntersAd(
    private val activity: ComicDetailsActivity,
    adsViewModel: AdsViewModel,
    scene: String
) : IntersAdStateDelegate(adsViewModel, scene) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)

        // 广告关闭后，显示一次广告提示
        activity.showAdAnnoyToastOnce()
    }
}
