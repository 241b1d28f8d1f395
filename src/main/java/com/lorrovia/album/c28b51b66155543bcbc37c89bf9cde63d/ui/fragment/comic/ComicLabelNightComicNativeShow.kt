/*
 * Native ad delegate fixed to position "night_comic", created by
 * ComicLabelNightComicListener.onShow each time it fills a feed container.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

internal class ComicLabelNightComicNativeShow (adsViewModel: AdsViewModel):
    NativeAdStateDelegate(adsViewModel, "night_comic")
