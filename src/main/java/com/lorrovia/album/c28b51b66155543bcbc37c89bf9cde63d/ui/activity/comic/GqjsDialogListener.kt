/*
 * Connects the dialog to the activity. Showing the dialog places a native ad from the "gqjs"
 * delegate in its container, and a click starts the activity's reward ad flow with the argument 0.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.GqjsDialog

class GqjsDialogListener(private val activity: ComicDetailsActivity) :
    GqjsDialog.IClickListener {

    override fun onClose() {

    }

    override fun onShow(feedContainer: ViewGroup?) {
        // No ad is requested when the dialog provides no container.
        if (feedContainer != null) {
            AdShowManager.showNativeAd(
                activity,
                feedContainer,
                ComicGqjsNativeAdDelegate(activity.adsViewModel),
                activity.currentVip
            )
        }
    }

    override fun onClick() {
        activity.showGqjsRewardAd(0)
    }
}
