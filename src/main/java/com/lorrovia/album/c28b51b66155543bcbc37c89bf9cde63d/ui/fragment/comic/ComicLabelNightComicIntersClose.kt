/*
 * Interstitial ad delegate fixed to position "night_comic"; ComicLabelNightComicListener.onClose
 * hands a new instance to AdShowManager.showIntersAd on each close.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

internal class ComicLabelNightComicIntersClose(
    adsViewModel: AdsViewModel
):IntersAdStateDelegate(adsViewModel, "night_comic")
