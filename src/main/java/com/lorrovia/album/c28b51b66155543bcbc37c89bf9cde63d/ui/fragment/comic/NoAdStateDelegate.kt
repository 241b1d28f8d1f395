package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

/**
 * 免广告解锁流程使用的原生广告状态代理.
 */
class NoAdStateDelegate(model: AdsViewModel) : NativeAdStateDelegate(model, "no_ad")
