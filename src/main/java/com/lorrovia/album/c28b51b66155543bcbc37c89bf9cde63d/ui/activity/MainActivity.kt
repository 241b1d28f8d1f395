package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.content.Intent
import androidx.fragment.app.Fragment
import com.cssy.h5sdk.SdkFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.IntersTimer
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityMainBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip.VipFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.MainViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel

/**
 * The main screen: one fragment per bottom tab, switched by show/hide. Pages that send the user to
 * the VIP tab start it again with the companion flags set.
 */
class MainActivity : BaseActivity<ActivityMainBinding, MainViewModel>() {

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

    override fun getViewBinding() = ActivityMainBinding.inflate(layoutInflater)
    override fun getViewModelClass() = MainViewModel::class.java

    override fun initData() {
        fragments[R.id.navigation_vip] = VipFragment()
        fragments[R.id.navigation_earn] = SdkFragment()
        val menu = binding.navigation.menu
        for (i in menu.size() - 1 downTo 0) {
            if (menu.getItem(i).itemId !in fragments) menu.removeItem(menu.getItem(i).itemId)
        }
        binding.navigation.setOnItemSelectedListener { item ->
            if (item.itemId != currentTab) {
                showTab(item.itemId)
                AdShowManager.showIntersAd(this, MainActivityNavigationAdState(adsViewModel), App.isVip())
            }
            true
        }
        showTab(fragments.keys.first())
        IntersTimer.start()
    }

    private fun showTab(id: Int) {
        val target = fragments[id] ?: return
        val transaction = supportFragmentManager.beginTransaction()
        fragments[currentTab]?.let { transaction.hide(it) }
        if (target.isAdded) transaction.show(target) else transaction.add(R.id.container, target, id.toString())
        transaction.commitNow()
        currentTab = id
        if (binding.navigation.selectedItemId != id) binding.navigation.selectedItemId = id
    }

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
            goVip = false
            splashGoVip = false
            onlyAliPay = false
            goVip()
        }
    }
}
