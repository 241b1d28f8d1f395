package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

/**
 * 广告弹窗关闭时展示的插屏代理
 */
class AdTipCloseIntersAd(model: AdsViewModel) :
    IntersAdStateDelegate(model, "dialog")
