/*
 * A banner subclass that only forwards the view model and an ad ID supplied by the caller to the
 * shared banner handling.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class ComicInitBannerAdDelegate(model: AdsViewModel, adId: String) : BannerAdStateDelegate(model, adId)
