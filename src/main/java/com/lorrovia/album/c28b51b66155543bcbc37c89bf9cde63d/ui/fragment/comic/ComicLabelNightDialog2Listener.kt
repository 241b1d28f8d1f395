/*
 * Handles NightComic2Dialog callbacks for ComicLabelFragment; this dialog is reached after a
 * rewarded ad in the first night dialog. Showing places a "night_dialog2" native ad in the feed
 * container. A click sets MainActivity.goVip and starts MainActivity, and closing shows a
 * "night_dialog2" interstitial.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import android.content.Intent
import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NightComic2Dialog

internal class ComicLabelNightDialog2Listener(
    private val fragment: ComicLabelFragment
):NightComic2Dialog.IClickListener {

    override fun onShow(feedContainer: ViewGroup) {
        if (feedContainer != null){
            fragment.apply {
                AdShowManager.showNativeAd(
                    requireActivity(),
                    feedContainer,
                    ComicLabelNightDialog2NativeShow(adsViewModel),
                    App.isComicVip()
                )
            }
        }
    }

    override fun onClick() {
        // The static flag is set even when the fragment has no activity and MainActivity is
        // therefore not started.
        MainActivity.goVip = true
        fragment.activity?.run {
            startActivity(Intent(this,MainActivity::class.java))
        }
    }

    override fun onClose() {
        fragment.apply {
            AdShowManager.showIntersAd(
                requireActivity(),
                ComicLabelNightDialog2IntersClose(adsViewModel),
                App.isVip()
            )
        }
    }
}
