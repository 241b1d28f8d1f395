/*
 * Handles the VIP dialog's three callbacks for the comic details screen. Closing and clicking each
 * log a different behaviour event through the details view model. Showing fills the dialog's feed
 * container with a global native ad built for the VIP dialog trigger. Logging falls back to an
 * empty comic name when details have not loaded.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.AfterIntersVipDialog

class ComicVipDialogClickListener(private val activity: ComicDetailsActivity) :
    AfterIntersVipDialog.IClickListener {

    override fun onClose() {
        activity.viewModel.behaviorAdd(
            BehaviorTrigger.COMIC_FIRST_READ_VIP_DIALOG_CLOSE.value,
            behaviorModule = "other",
            "userInto",
            "优惠弹窗页",
            "ad-首次进入优惠弹窗关闭",
            "",
            activity.comicDetailsData?.comicInfo?.name ?: "",
            "详情页",
            ""
        )
    }

    override fun onShow(feedContainer: ViewGroup?) {
        // A null container leaves nowhere to place the ad, so no ad is requested.
        if (feedContainer != null) {
            AdShowManager.showGlobalNativeAd(
                activity,
                feedContainer,
                ComicDialogNativeAdDelegate(
                    activity.adsViewModel,
                    AdTrigger.DIALOG_VIP_NATIVE.value
                ),
                activity.currentVip
            )
        }
    }

    /**
     * The event has the same shape as in onClose, except for the trigger code and the target
     * labels.
     */
    override fun onClick() {
        activity.viewModel.behaviorAdd(
            BehaviorTrigger.COMIC_FIRST_READ_VIP_DIALOG_CLICK.value,
            behaviorModule = "other",
            "userInto",
            "广告页",
            "ad-广告",
            "",
            activity.comicDetailsData?.comicInfo?.name ?: "",
            "详情页",
            ""
        )
    }
}
