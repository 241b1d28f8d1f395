/*
 * Reacts to NightComicNewDialog callbacks on behalf of ComicLabelFragment. A click first records a
 * behavior event through the fragment's view model, then calls the fragment's
 * showNightComicRewardAd. Showing the dialog places a "night_comic" native ad in its feed
 * container, and closing it shows a "night_comic" interstitial. Both ads go through AdShowManager
 * with the fragment's activity and adsViewModel.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NightComicNewDialog

internal class ComicLabelNightComicListener (
    private val fragment: ComicLabelFragment
    ):NightComicNewDialog.IClickListener {

    override fun onClick() {
        fragment.viewModel.behaviorAdd(
            BehaviorTrigger.CLICK_NIGHT_RESERVE.value,
            "other",
            "userClick",
            "首页",
            "深夜预约-点击预约",
            "漫画作品-首页-深夜预约",
            "",
            "首页", "")
        fragment.showNightComicRewardAd()
    }

    override fun onShow(feedContainer: ViewGroup) {
        if (feedContainer != null){
            fragment.apply {
                // The native ad receives App.isComicVip(), whereas the close interstitial below
                // receives App.isVip().
                AdShowManager.showNativeAd(
                    requireActivity(),
                    feedContainer,
                    ComicLabelNightComicNativeShow(adsViewModel),
                    App.isComicVip()
                )
            }
        }
    }

    override fun onClose() {
        fragment.apply {
            AdShowManager.showIntersAd(
                requireActivity(),
                ComicLabelNightComicIntersClose(adsViewModel),
                App.isVip()
            )
        }
    }
}
