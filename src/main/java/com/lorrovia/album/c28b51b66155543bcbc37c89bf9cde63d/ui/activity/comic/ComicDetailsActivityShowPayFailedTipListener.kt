/*
 * Handles the two buttons of the pay-failed dialog. look starts a reward ad through AdShowManager,
 * using a ComicDetailsActivityShowPayFailedLookAd that shares the same dialog ref and the
 * activity's loading dialog. close dismisses the dialog.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.PayFailedDialog
import kotlin.jvm.internal.Ref

class ComicDetailsActivityShowPayFailedTipListener(
    private val payFailedDialog: Ref.ObjectRef<PayFailedDialog>,
    private val activity: ComicDetailsActivity
) : PayFailedDialog.TipListener {
    override fun look() {

        // Private-zone readers get no ad, and the dialog stays open.
        if (activity.isPrivateZoneReader){
            return
        }

        AdShowManager.showRewardAd(
            activity,
            ComicDetailsActivityShowPayFailedLookAd(
                adsViewModel = activity.adsViewModel,
                scene = AdTrigger.OUT_REWARDED.value,
                loadingDialog = activity.loadingDialog,
                payFailedDialog = payFailedDialog,
                activity = activity
            ),
            activity.currentVip,
        )
    }

    override fun close() {
        payFailedDialog.element.dismiss()
    }
}
