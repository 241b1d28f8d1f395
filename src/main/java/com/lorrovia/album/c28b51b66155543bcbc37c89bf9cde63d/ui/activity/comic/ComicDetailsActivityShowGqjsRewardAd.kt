/*
 * Reward-ad delegate for scene "gqjs" that counts watched ads toward a three-ad unlock. On each
 * close it checks the reward, then either unlocks through the activity's view model or asks the
 * activity to start the next ad with the count raised by one. The count travels through the
 * constructor rather than shared state, so each delegate holds the number of ads finished before
 * it.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.getMainHandler
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo

internal class ComicDetailsActivityShowGqjsRewardAd(
    private val completedCount: Int,
    private val activity: ComicDetailsActivity,
    adsViewModel: AdsViewModel
) : RewardAdStateDelegate(adsViewModel, "gqjs", null, false, 0, null, false) {

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)

        // The reward check runs 300 ms after close on the main handler, not directly in the close
        // callback. An unrewarded close shows a toast and ends the chain without raising the
        // count.
        getMainHandler().postDelayed({
            // 如果没有正常返回奖励，那么终止进行后续动作
            if (!isRewardArrived()) {
                ToastUtil.showMessage("广告未看完，完整观看后解锁高清阅读。")
                return@postDelayed
            }

            // 完成了指定数量的广告
            val newCount = completedCount + 1
            // Example: completedCount 2 gives newCount 3 and unlocks, while completedCount 0 gives
            // 1, shows 1/3 and starts another ad.
            if (newCount >= 3) {
                ToastUtil.showMessage("高清画质权限解锁成功！")
                activity.viewModel.hdUnlock()
            } else {
                ToastUtil.showMessage("完成广告即可获取 $newCount/3")

                // The next ad starts 600 ms later, so the activity may have finished in the
                // meantime, and the check below skips the call in that case.
                getMainHandler().postDelayed({
                    // 页面已经销毁，那么就不再进行后续动作
                    if (activity.isFinishing || activity.isDestroyed) {
                        return@postDelayed
                    }

                    activity.showGqjsRewardAd(newCount)
                }, 600)
            }
        }, 300)
    }
}
