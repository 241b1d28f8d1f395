/*
 * Interstitial delegate bound to position "night_dialog1"; ComicLabelNightDialog1Listener.onClose
 * creates one per close and passes it to AdShowManager.showIntersAd.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

internal class ComicLabelNightDialog1IntersClose (adsViewModel: AdsViewModel):
    IntersAdStateDelegate(adsViewModel, "night_dialog1")
