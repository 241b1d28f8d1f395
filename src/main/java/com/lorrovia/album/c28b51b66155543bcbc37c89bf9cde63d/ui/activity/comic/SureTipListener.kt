/*
 * Answers the unlock tip dialog. Confirming shows a reward ad under AdTrigger.COMIC_SEARCH_UNLOCK
 * with a fresh SureAdRewardDelegate, while closing does nothing.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog.VipUnlockDialog

import kotlin.jvm.internal.Ref

class SureTipListener(
    private val activity: ComicDetailsActivity,
    private val adsNum: Ref.IntRef,
    private val tipDialog: Ref.ObjectRef<VipUnlockDialog>
) : VipUnlockDialog.TipListener {

    override fun close() {
    }

    /**
     * Each confirmation builds a new delegate but gives it the same adsNum and tipDialog holders,
     * so unlock progress carries over from one ad to the next.
     */
    override fun sure() {
        AdShowManager.showRewardAd(
            activity,
            SureAdRewardDelegate(
                adsNum,
                tipDialog,
                activity,
                activity.adsViewModel,
                AdTrigger.COMIC_SEARCH_UNLOCK.value,
                activity.loadingDialog
            ),
            activity.currentVip
        )
    }
}
