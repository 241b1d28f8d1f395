/*
 * Native ad delegate over the shared AdsViewModel, tagged "free_vip", that
 * ChatFeedbackListener.onShow places in the feedback dialog.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class ChatFeedbackNativeAd(model: AdsViewModel) :
    NativeAdStateDelegate(model, "free_vip")
