/*
 * Chains rewarded ads toward a free-VIP quota. After each ad closes, a delayed check of the reward
 * flag picks one of three outcomes: a toast saying the ad must be watched in full, a toast saying
 * today's quota is used up, or a progress toast followed by the next ad through the activity.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.mainHandler
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

class MainActivityFreeVipRewardAdState(
    private val completedCount: Int,
    private val total: Int,
    private val activity: MainActivity,
    model: AdsViewModel?,
) : RewardAdStateDelegate(
    model,
    "no_ad",
    adaptTime = false
) {
    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        // The reward flag is read 300 ms after the close, not inside the close callback itself.
        mainHandler.postDelayed({
            if (isRewardArrived()) {
                val next = completedCount + 1
                // With completedCount 2 and total 3, next is 3 and the chain stops. With total 5,
                // the toast shows 3/5 and showFreeVipRewardAd(3, 5) is scheduled.
                if (next >= total) {
                    ToastUtil.showMessage("今日免费会员已全部领完，明日再来碰碰运气~")
                } else {
                    ToastUtil.showMessage("完成广告即可获取Vip资格 $next/$total")
                    mainHandler.postDelayed({
                        // The activity may finish during the 600 ms wait, so it is checked again
                        // before the next ad is shown.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            activity.showFreeVipRewardAd(next, total)
                        }
                    }, 600L)
                }
            } else {
                ToastUtil.showMessage("需看完全部广告，才能解锁免费会员资格")
            }
        }, 300L)
    }
}
