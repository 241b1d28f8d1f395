/*
 * Native-ad delegate fixed to the night_comic trigger; the caller supplies only the view model,
 * and nothing is overridden.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class MainActivityNightComicShowAdState(
    model: AdsViewModel?,
) : NativeAdStateDelegate(model, "night_comic")
