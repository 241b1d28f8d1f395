/*
 * Binds the coupon reward-ad flow to the shared reward-ad delegate, passing the view model and the
 * caller's trigger id through unchanged and adding no behaviour.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class MainActivityCouponRewardAdState(
    model: AdsViewModel?,
    triggerId: String,
) : RewardAdStateDelegate(model, triggerId)
