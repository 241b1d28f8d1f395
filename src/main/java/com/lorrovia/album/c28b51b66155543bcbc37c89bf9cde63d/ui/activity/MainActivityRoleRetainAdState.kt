/*
 * Interstitial-ad delegate for the role-retain case; it forwards the view model and the caller's
 * trigger id and overrides nothing.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class MainActivityRoleRetainAdState(
    model: AdsViewModel?,
    triggerId: String,
) : IntersAdStateDelegate(model, triggerId)
