/*
 * Reward ad delegate for "night_dialog1" that decides what follows when the ad closes. If the
 * reward arrived, it opens NightComic2Dialog with a ComicLabelNightDialog2Listener; otherwise a
 * toast asks the user to watch the whole ad.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import com.cssky.adadapter.model.AdEcpmInfo

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NightComic2Dialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

internal class ComicLabelNightDialog1RewardClick(
    private val fragment: ComicLabelFragment,
    adsViewModel: AdsViewModel,
):RewardAdStateDelegate(adsViewModel, "night_dialog1") {
    override fun onAdClose(adInfo: AdEcpmInfo?, transId: String?) {
        // Base close handling runs before isRewardArrived() is read; requireContext() throws if
        // the fragment has detached in the meantime.
        super.onAdClose(adInfo, transId)
        if (isRewardArrived()){
            NightComic2Dialog(
                fragment.requireContext(),
                ComicLabelNightDialog2Listener(fragment)
            ).show()
        }else{
            ToastUtil.showMessage("观看完广告，即可免费申领全套资源哦~")
        }
    }
}
