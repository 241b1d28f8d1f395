/*
 * Shows the asset screen. The shared base activity inflates ActivityMineAssetBinding and creates
 * MineAssetViewModel. initData runs the base class setup first, then applies window insets for the
 * top bar, and only after that sets the page title.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityMineAssetBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.MineAssetViewModel

/**
 * 我的资产页面
 *
 */
class MineAssetActivity : BaseActivity<ActivityMineAssetBinding, MineAssetViewModel>(), View.OnClickListener {


    // 广告相关
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(): ActivityMineAssetBinding {
        return ActivityMineAssetBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<MineAssetViewModel> {
        return MineAssetViewModel::class.java
    }

    override fun initData() {
        super.initData()
        // 设置沉浸式状态栏
        setupWindowInsetsForTopBar()
        binding.title.setText("我的资产")

    }

    override fun onClick(view: View) {
    }


}
