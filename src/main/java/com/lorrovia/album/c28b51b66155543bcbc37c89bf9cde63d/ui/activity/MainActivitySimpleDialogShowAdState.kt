/*
 * Native-ad delegate for simple dialogs, forwarding the view model and a caller-supplied trigger
 * id with no behaviour of its own.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

class MainActivitySimpleDialogShowAdState(
    model: AdsViewModel?,
    triggerId: String,
) : NativeAdStateDelegate(model, triggerId)
