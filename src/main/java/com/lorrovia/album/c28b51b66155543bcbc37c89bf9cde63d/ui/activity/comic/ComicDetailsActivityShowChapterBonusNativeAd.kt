/*
 * Native-ad state delegate that only passes the fixed scene string "zjfl" to NativeAdStateDelegate
 * and adds no behavior.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

internal class ComicDetailsActivityShowChapterBonusNativeAd(
    adsViewModel: AdsViewModel
) : NativeAdStateDelegate(adsViewModel, "zjfl")
