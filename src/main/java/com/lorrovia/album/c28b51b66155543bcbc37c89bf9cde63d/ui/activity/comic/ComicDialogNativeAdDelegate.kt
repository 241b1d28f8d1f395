/*
 * Binds the shared native ad state handling to an ad ID supplied by the caller; the VIP dialog
 * listener uses it for its feed ad.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class ComicDialogNativeAdDelegate(model: AdsViewModel, adId: String) : NativeAdStateDelegate(model, adId)
