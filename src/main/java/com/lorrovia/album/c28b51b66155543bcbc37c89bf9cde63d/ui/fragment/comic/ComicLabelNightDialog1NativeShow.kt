/*
 * Native ad delegate tied to position "night_dialog1"; ComicLabelNightDialog1Listener.onShow
 * builds one whenever the first night dialog supplies its feed container.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

internal class ComicLabelNightDialog1NativeShow (adsViewModel: AdsViewModel):
    NativeAdStateDelegate(adsViewModel, "night_dialog1")
