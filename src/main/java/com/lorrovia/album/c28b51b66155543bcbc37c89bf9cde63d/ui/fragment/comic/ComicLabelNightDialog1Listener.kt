/*
 * Reacts to NightComic1Dialog callbacks for ComicLabelFragment, the first step of a two-dialog
 * chain. Showing fills the feed container with a "night_dialog1" native ad. A click launches a
 * reward ad whose delegate opens the second dialog once the reward arrives, and closing shows a
 * "night_dialog1" interstitial.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NightComic1Dialog

internal class ComicLabelNightDialog1Listener(
    private val fragment: ComicLabelFragment
):NightComic1Dialog.IClickListener {

    override fun onShow(feedContainer: ViewGroup) {
        if (feedContainer != null){
            fragment.apply {
                AdShowManager.showNativeAd(
                    requireActivity(),
                    feedContainer,
                    ComicLabelNightDialog1NativeShow(adsViewModel),
                    App.isComicVip()
                )
            }
        }
    }

    override fun onClick() {
        // If the fragment is no longer attached, activity is null and the click does nothing.
        fragment.activity?.run {
            AdShowManager.showRewardAd(
                this,
                ComicLabelNightDialog1RewardClick(fragment,fragment.adsViewModel),
                App.isVip())
        }
    }

    override fun onClose() {
        fragment.apply {
            AdShowManager.showIntersAd(
                requireActivity(),
                ComicLabelNightDialog1IntersClose(adsViewModel),
                App.isVip()
            )
        }
    }
}
