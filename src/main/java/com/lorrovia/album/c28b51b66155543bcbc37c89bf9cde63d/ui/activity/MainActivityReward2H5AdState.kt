/*
 * Runs a reward ad for the earn tab's H5 page and reports its events to the SdkFragment stored
 * under navigation_earn. Activity types starting with "normal" hear only about a close that earned
 * the reward, as an event named by the type itself. Other types hear home.reward.show when the ad
 * displays and home.reward.close, with the transaction id added, on every close.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.LoadingDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo
import com.cssy.h5sdk.SdkFragment

import org.json.JSONObject

class MainActivityReward2H5AdState(
    triggerId: String?,
    private val activityType: String?,
    private val activity: MainActivity,
    private val payload: JSONObject,
    model: AdsViewModel?,
    dialog: LoadingDialog?,
) : RewardAdStateDelegate(model, triggerId!!, "0", false, -1, dialog) {
    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdShow(adEcpmInfo, transId)
        // triggerId and activityType are both forced non-null, so a null triggerId throws in the
        // constructor and a null activityType throws here.
        if (!activityType!!.startsWith("normal")) {
            //通知H5广告展示
            (activity.fragments.get(R.id.navigation_earn) as? SdkFragment)?.emitToH5(
                "home.reward.show",
                payload
            )
        }
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        super.onAdClose(adEcpmInfo, transId)
        val fragment = activity.fragments.get(R.id.navigation_earn) as? SdkFragment
        if (activityType!!.startsWith("normal")) {
            if (isRewardArrived()) {
                fragment?.emitToH5(activityType, payload)
            }
        } else {
            // This writes into the same payload object the caller passed in, so the caller sees
            // the added transId.
            payload.put("transId", transId)
            fragment?.emitToH5("home.reward.close", payload)
        }
    }
}
