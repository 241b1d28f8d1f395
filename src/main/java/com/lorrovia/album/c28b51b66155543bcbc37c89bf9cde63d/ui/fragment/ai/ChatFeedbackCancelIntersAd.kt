package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

/**
 * 反馈弹窗取消时展示的插屏代理
 */
class ChatFeedbackCancelIntersAd(model: AdsViewModel) :
    IntersAdStateDelegate(model, "dialog")
