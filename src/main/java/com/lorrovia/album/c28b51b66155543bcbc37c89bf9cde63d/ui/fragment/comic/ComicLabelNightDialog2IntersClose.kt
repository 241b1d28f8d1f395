/*
 * Interstitial delegate tied to position "night_dialog2", built by
 * ComicLabelNightDialog2Listener.onClose and passed to AdShowManager.showIntersAd.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

internal class ComicLabelNightDialog2IntersClose (adsViewModel: AdsViewModel):
    IntersAdStateDelegate(adsViewModel, "night_dialog2")
