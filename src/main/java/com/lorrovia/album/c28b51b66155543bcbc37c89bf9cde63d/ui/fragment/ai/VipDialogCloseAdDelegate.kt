/*
 * Interstitial-ad delegate that passes the view model and the fixed string "dialog" to its base
 * and adds no behavior.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class VipDialogCloseAdDelegate(model: AdsViewModel) : IntersAdStateDelegate(
    model, "dialog"
) {
}
