/*
 * Ties an interstitial ad to the fixed navigation_changed trigger and takes only the view model;
 * all behaviour comes from the base delegate.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class MainActivityNavigationAdState( model: AdsViewModel?): IntersAdStateDelegate(model, "navigation_changed") {
}
