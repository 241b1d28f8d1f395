/*
 * Forwards its AdsViewModel and adPosition to NativeAdStateDelegate and overrides nothing, so all
 * native ad handling lives in the base class.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

internal class ComicLabelGirlBottomNativeAd(
    model: AdsViewModel,
    adPosition: String,
):NativeAdStateDelegate(model, adPosition)
