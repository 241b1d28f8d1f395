/*
 * Native ad state handling fixed to the "gqjs" ad ID, so callers pass only the ads view model.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class ComicGqjsNativeAdDelegate(model: AdsViewModel) : NativeAdStateDelegate(model, "gqjs")
