/*
 * Ties the night-comic interstitial to the coupon: whether the ad is dismissed or fails to load,
 * the base delegate's handling runs first and then MainActivity.showCoupon.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

class MainActivityNightComicCloseAdState(
    private val activity: MainActivity,
    model: AdsViewModel?,
) : IntersAdStateDelegate(model, "night_comic") {
    /**
     * Runs the base close handling first, then shows the coupon once the interstitial has been
     * dismissed.
     */
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        activity.showCoupon()
    }

    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        // A load failure also leads to the coupon, so the start-up chain still reaches it.
        super.onAdLoadError(errorCode, errorMsg)
        activity.showCoupon()
    }
}
