package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.content.Intent
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.cssy.h5sdk.SdkFragment
import com.google.android.material.tabs.TabLayout
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdIdGenerator
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.IntersTimer
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SystemUpdataData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityMainBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.picture.GameFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.video.VideoFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic.ComicFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.novel.NovelFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.mine.MineFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.VipFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai.PartnerPageFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.AdsMainDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ChangeTabVipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.CouponDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.UpdataDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.RoleRetainDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NightComicNewDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.MainViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import org.json.JSONObject

/**
 * The main screen: one fragment per bottom tab, switched by show/hide. Pages that send the user to
 * the VIP tab start it again with the companion flags set. On start: the version check, then the
 * night-comic dialog and the coupon (until the coupon has been shown once), else the "watch ads" prompt.
 */
class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>(), SdkFragment.RewardAdHost {

    companion object {
        /** Open the VIP tab when this screen comes to the front. */
        @set:JvmName("goVipFlag")
        var goVip = false
        /** The VIP entry came from the front-ad page. */
        var splashGoVip = false
        /** The VIP page offers Alipay only. */
        var onlyAliPay = false

        fun setGoVip(value: Boolean) {
            goVip = value
        }
    }

    val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    /** Tab fragments by their bottom-navigation item id. */
    val fragments = linkedMapOf<Int, Fragment>()
    private var currentTab = 0

    /** The "watch ads" prompt; each rewarded ad raises its count. */
    var adsDialog: AdsMainDialog? = null
    private val adGroupId = AdIdGenerator.generateIdForAdGroupId()

    override fun getViewBinding() = ActivityMainBinding.inflate(layoutInflater)
    override fun getViewModelClass() = MainViewModel::class.java

    override fun initData() {
        fragments[R.id.navigation_comic] = ComicFragment()
        fragments[R.id.navigation_vip] = VipFragment()
        fragments[R.id.navigation_earn] = SdkFragment()
        fragments[R.id.navigation_partner] = PartnerPageFragment()
        fragments[R.id.navigation_video] = VideoFragment()
        fragments[R.id.navigation_picture] = GameFragment()
        fragments[R.id.navigation_novel] = NovelFragment()
        fragments[R.id.navigation_mine] = MineFragment()
        // Only the tabs whose fragment the app has join the bar, in the menu's order.
        val all = PopupMenu(this, binding.navigation).menu.also { menuInflater.inflate(R.menu.main_navigation, it) }
        for (i in 0 until all.size()) {
            val item = all.getItem(i)
            if (item.itemId in fragments) binding.navigation.addTab(binding.navigation.newTab().setId(item.itemId).setText(item.title).setIcon(item.icon))
        }
        binding.navigation.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.id != currentTab) {
                    showTab(tab.id)
                    AdShowManager.showIntersAd(this@MainActivity, MainActivityNavigationAdState(adsViewModel), App.isVip())
                    showChangeTabVip()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        showTab(if (R.id.navigation_comic in fragments) R.id.navigation_comic else fragments.keys.first())
        IntersTimer.start()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Leaving the main screen offers the retention dialog once; the next back press leaves.
            override fun handleOnBackPressed() {
                isEnabled = false
                val dialog = RoleRetainDialog(this@MainActivity, adsViewModel)
                dialog.setOnEnterListener { dialog.dismiss() }.setOnCloseListener {
                    AdShowManager.showIntersAd(this@MainActivity, MainActivityRoleRetainAdState(adsViewModel, "role_retain_inters"), App.isVip())
                }.show()
            }
        })
        val info = runCatching { packageManager.getPackageInfo(packageName, 0) }.getOrNull()
        viewModel.versionUpdate(info?.versionCode ?: 1)
        if (!SpUtil.getBoolean(this, "KEY_COUPON_SHOW")) showNightComic() else showAdsDialog()
    }

    override fun initObserver() {
        viewModel.versionUpdateResult.observe(this, MainActivityObserverAdapter { data ->
            val result = data as SystemUpdataData
            if (result.update) {
                val dialog = UpdataDialog(this, result)
                dialog.setListener(MainActivityUpdateClickListener(result, this, dialog)).show()
            }
        })
    }

    /** Start-up night-comic dialog: native ad while it shows; on close an interstitial, then the coupon. */
    private fun showNightComic() {
        NightComicNewDialog(this, object : NightComicNewDialog.IClickListener {
            override fun onShow(feedContainer: ViewGroup) =
                AdShowManager.showNativeAd(this@MainActivity, feedContainer, MainActivityNightComicShowAdState(adsViewModel), App.isVip())

            override fun onClick() {}

            override fun onClose() {
                // The interstitial's close brings the coupon; when none can show, it comes at once.
                if (!AdShowManager.shouldShowIntersAd(App.isVip())) return showCoupon()
                AdShowManager.showIntersAd(this@MainActivity, MainActivityNightComicCloseAdState(this@MainActivity, adsViewModel), App.isVip())
            }
        }).show()
    }

    /** The one-hour VIP coupon, shown once: records that and when it was shown. */
    fun showCoupon() {
        SpUtil.putBoolean(this, "KEY_COUPON_SHOW", true)
        SpUtil.putLong(this, "KEY_COUPON_TIME", System.currentTimeMillis())
        val dialog = CouponDialog(this)
        dialog.setListener(object : CouponDialog.IClickListener {
            override fun onShow(feedContainer: ViewGroup) =
                AdShowManager.showNativeAd(this@MainActivity, feedContainer, MainActivityCouponShowAdState(adsViewModel, AdTrigger.DIALOG_VIP_NATIVE.value), App.isVip())

            override fun onClick() {}
            override fun onClose() {}
        })
        dialog.show()
    }

    /** While the coupon's hour runs, a tab change offers the VIP coupon again. */
    private fun showChangeTabVip() {
        val remainTime = SpUtil.getLong(this, "KEY_COUPON_TIME", 0L) + 60 * 60 * 1000L - System.currentTimeMillis()
        if (remainTime <= 0) return
        val dialog = ChangeTabVipDialog(this, remainTime)
        dialog.setListener(object : ChangeTabVipDialog.IClickListener {
            override fun onShow(feedContainer: ViewGroup) =
                AdShowManager.showNativeAd(this@MainActivity, feedContainer, MainActivitySimpleDialogShowAdState(adsViewModel, AdTrigger.DIALOG_VIP_NATIVE.value), App.isVip())

            override fun onClick() = goVip()
            override fun onClose() {}
        })
        dialog.show()
    }

    /** "Watch ads" prompt: each rewarded ad counts (SP LOOK_ADS) until the configured number is reached. */
    private fun showAdsDialog() {
        val dialog = AdsMainDialog(this)
        adsDialog = dialog
        dialog.setTipListener(object : AdsMainDialog.TipListener {
            override fun sure() {
                val lookedAdNum = SpUtil.getInt(this@MainActivity, "LOOK_ADS", 1)
                AdShowManager.showRewardAd(this@MainActivity, MainActivityRewardAdState(adGroupId, lookedAdNum, this@MainActivity, adsViewModel, AdTrigger.MAIN_REWARDED.value, loadingDialog), App.isVip())
            }

            override fun vip() {
                dialog.dismiss()
                goVip()
            }

            override fun close() {}
        })
        dialog.show()
    }

    /** Free VIP by ads: reward ad number [completedCount] + 1 of [total]; each completed one chains the next. */
    fun showFreeVipRewardAd(completedCount: Int, total: Int) {
        AdShowManager.showRewardAd(this, MainActivityFreeVipRewardAdState(completedCount, total, this, adsViewModel), App.isVip())
    }

    /** The earn tab's page asks for a reward ad; its events go back to the page. */
    override fun onH5RewardAd(triggerId: String, activityType: String, payload: JSONObject) {
        AdShowManager.showRewardAd(this, MainActivityReward2H5AdState(triggerId, activityType, this, payload, adsViewModel, loadingDialog), App.isVip())
    }

    private fun showTab(id: Int) {
        val target = fragments[id] ?: return
        val transaction = supportFragmentManager.beginTransaction()
        fragments[currentTab]?.let { transaction.hide(it) }
        if (target.isAdded) transaction.show(target) else transaction.add(R.id.container, target, id.toString())
        transaction.commitNow()
        currentTab = id
        tabOf(id)?.takeIf { !it.isSelected }?.select()
    }

    /** The bar's tab of a menu id, when the app has that tab. */
    fun tabOf(id: Int): TabLayout.Tab? =
        (0 until binding.navigation.tabCount).mapNotNull { binding.navigation.getTabAt(it) }.firstOrNull { it.id == id }

    fun getCurrentFragment(): Fragment? = fragments[currentTab]

    /** Shows the VIP tab, when the app has it. */
    fun goVip() = showTab(R.id.navigation_vip)

    /** Shows the "earn" (H5 tasks) tab. */
    fun goSDK() = showTab(R.id.navigation_earn)

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        if (goVip) {
            (fragments[R.id.navigation_vip] as? VipFragment)?.let { it.onlyAliPay = onlyAliPay; it.splashGoVip = splashGoVip }
            goVip = false
            splashGoVip = false
            onlyAliPay = false
            goVip()
        }
    }
}
