/*
 * Settings screen offering cache clearing and phone unbinding, plus a banner and an interstitial
 * ad. initData sets the title and click handlers, then passes both ads to AdShowManager along with
 * the user's VIP flag. Cache clearing asks for confirmation in a TipDialog, then clears Glide's
 * disk cache on a worker thread. Afterwards it posts back to the main handler to close the loading
 * dialog and show a toast.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.mainHandler
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivitySettingBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog.TipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.SettingViewModel

class SettingActivity : BaseActivity<ActivitySettingBinding, SettingViewModel>(), View.OnClickListener {
    /**
     * The shared ads view model is obtained lazily from App and first used when the ad delegates
     * are built in initData.
     */
    private val adsViewModel: AdsViewModel by lazy { App.getAdsViewModel() }
    override fun getViewBinding(): ActivitySettingBinding {
        return ActivitySettingBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SettingViewModel> {
        return SettingViewModel::class.java
    }

    override fun initData() {
        super.initData()
        setupWindowInsetsForTopBar()
        binding.title.text = "我的设置"
        binding.cleanCache.setOnClickListener { v: View? ->
            showDialog()
        }
        binding.unbindPhone.setOnClickListener { v: View? ->
            if (TextUtils.isEmpty(App.getInstance().userInfo.phone)) {
                ToastUtil.showMessage("您还未绑定手机")
            } else {
                startActivity(Intent(this, UnbindPhoneActivity::class.java))
            }
        }
        // The banner is shown in bannerAdView, and its delegate reports under the SETTING_BOTTOM
        // trigger value.
        AdShowManager.showBannerAd(
            this,
            binding.bannerAdView,
            object : BannerAdStateDelegate(
                adsViewModel,
                AdTrigger.SETTING_BOTTOM.value
            ) {},
            App.isVip()
        )
        AdShowManager.showIntersAd(
            this,
            object : IntersAdStateDelegate(adsViewModel, "setting_inters") {},
            App.isVip()
        )
    }

    fun showDialog() {
        val dialog = TipDialog(
            this,
            "提示",
            "是否清理缓存"
        )
        dialog.setTipListener(object : TipDialog.TipListener {
            override fun sure() {
                loadingDialog.show()
                // Glide's clearDiskCache must run off the main thread, so the work goes to a new
                // thread while the loading dialog stays visible.
                Thread {
                    Glide.get(this@SettingActivity).clearDiskCache()
                    // The dialog and toast are UI work, so they are posted back to the main thread
                    // once the clear returns.
                    mainHandler.postDelayed({
                        loadingDialog.dismiss()
                        ToastUtil.showMessage("清理完成")
                    }, 0)
                }.start()
            }

            // Cancelling the confirmation leaves the cache untouched and does nothing else.
            override fun close() {
            }
        })
        dialog.show()
    }

    override fun onClick(v: View?) {
    }
}
