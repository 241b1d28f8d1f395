/*
 * Screen where the user picks a nameplate and an avatar frame, with a header preview that updates
 * as they choose. initData connects each fragment's callback to the preview and builds a two-page
 * ViewPager2 with tabs. It then opens the page named by the "page" extra and requests user info,
 * which the observer uses to fill the header. Selecting a tab slides a separate indicator image
 * under it, and onPause records a behavior event.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.LoadingState
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityChangeDecorationBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.ComicLabelViewPagerAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.mine.SetAvatarFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.mine.SetMedalFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.ChangeDecorationViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

class ChangeDecorationActivity : BaseActivity<ActivityChangeDecorationBinding, ChangeDecorationViewModel>() {
    private val TAG = "ChangeDecorationActivity"

    override fun getViewBinding(): ActivityChangeDecorationBinding {
        return ActivityChangeDecorationBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ChangeDecorationViewModel> {
        return ChangeDecorationViewModel::class.java
    }

    override fun initObserver() {
        viewModel.userInfoResult.observe(this) {
            LogUtil.d(TAG, "userInfoResult: $it")
            // When no avatar-frame image is set, VIP users see the bundled default frame and
            // others get resource 0, which clears the image; the avatar listener in initData
            // applies the same rule.
            if (TextUtils.isEmpty(it.headImgAssetImg)) {
                if (App.isVip()) {
                    binding.ivAvatarBox.setImageResource(R.drawable.user_head_box)
                } else {
                    binding.ivAvatarBox.setImageResource(0)
                }
            } else {
                GlideUtil.loadImage(this@ChangeDecorationActivity, it.headImgAssetImg, binding.ivAvatarBox)
            }
            // The nameplate is loaded without an emptiness check here, unlike in the medal
            // listener.
            GlideUtil.loadImage(this@ChangeDecorationActivity, it.nameplateAssetImg, binding.medalIcon)
            binding.tvNickname.text = it.nickname
        }
        viewModel.errorState.observe(this) {
            ToastUtil.showMessage(it)
        }
        viewModel.loadingState.observe(this) {
            when (it) {
                LoadingState.Loading -> {
                }

                LoadingState.Success -> {
                }

                LoadingState.Error -> {
                }
            }
        }
    }

    /**
     * Tab titles are looked up by position, so their order must match fragmentList: nameplate
     * first, then avatar frame.
     */
    private val tabs = listOf("专属铭牌", "专属头像框")
    private var setMedalFragment = SetMedalFragment()
    private var setAvatarFragment = SetAvatarFragment()
    private val fragmentList = mutableListOf<Fragment>()
    private val adsViewModel: AdsViewModel by lazy { App.getAdsViewModel() }

    override fun initData() {
        // Defaults to 0, the nameplate tab; the same index sets both the starting page and the
        // initial indicator position.
        val page = intent.getIntExtra("page", 0)
        setupWindowInsetsForTopBar()
        // Receives the chosen nameplate image; an empty value clears the preview icon.
        setMedalFragment.onSetMedalListener = {
            if (!TextUtils.isEmpty(it)) {
                GlideUtil.loadImage(this, it, binding.medalIcon)
            } else {
                binding.medalIcon.setImageResource(0)
            }

        }
        // Mirrors the empty-frame fallback used in the userInfoResult observer, so picking "none"
        // gives the same preview as having none.
        setAvatarFragment.onSetAvatarListener = {
            if (!TextUtils.isEmpty(it)) {
                GlideUtil.loadImage(this, it, binding.ivAvatarBox)
            } else {
                if (App.isVip()) {
                    binding.ivAvatarBox.setImageResource(R.drawable.user_head_box)
                } else {
                    binding.ivAvatarBox.setImageResource(0)
                }

            }

        }
        fragmentList.add(setMedalFragment)
        fragmentList.add(setAvatarFragment)
        // 设置ViewPager2
        binding.viewPager.adapter = ComicLabelViewPagerAdapter(
            supportFragmentManager,
            lifecycle,
            fragmentList
        )
        // Two titles and two fragments keep tabs[position] in range for every page.
        TabLayoutMediator(
            binding.tabLayout, binding.viewPager
        ) { tab, position ->
            tab.text = tabs[position]
        }.attach()
        // ViewPager2 will not save or restore its own page, so the starting page always comes from
        // the intent.
        binding.viewPager.isSaveEnabled = false

        // 初始化滑动框位置
        binding.tabLayout.post {
            // Posted so the tab views are laid out and have real left and width values before the
            // indicator is placed.
            updateIndicatorPosition(page)
        }

        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    updateIndicatorPosition(it.position)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
        // Set after the listener is registered so a change of page also moves the indicator; page
        // 0 may fire no selection event, which the posted call above covers.
        binding.viewPager.currentItem = page
        viewModel.getFindUserInfo()
    }

    /**
     * The TabLayout's first child is the strip that holds the tab views. The indicator is centred
     * under the chosen tab; for example, tab left 200, tab width 300 and indicator 60 give a
     * margin of 200 + (300 − 60) / 2 = 320. A missing strip or an out-of-range position leaves the
     * indicator where it is.
     */
    private fun updateIndicatorPosition(position: Int) {
        // 获取TabView的位置信息
        val tabView = binding.tabLayout.getChildAt(0) as? ViewGroup ?: return
        if (position >= tabView.childCount) return
        val tab = tabView.getChildAt(position)
        val indicatorWidth = binding.ivIndicator.width
        // 计算新的left margin
        val newLeftMargin = tab.left + (tab.width - indicatorWidth) / 2
        // 更新Indicator位置
        val params = binding.ivIndicator.layoutParams as FrameLayout.LayoutParams
        params.leftMargin = newLeftMargin
        binding.ivIndicator.layoutParams = params
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, not only when the screen is finished, so backgrounding the app also
        // records a close event.
        viewModel.behaviorAdd(
            BehaviorTrigger.COMIC_STYLE_CLOSE.value,
            "other",
            "userClose",
            "装扮页",
            "退出装扮页",
            "漫画产品-装扮详情页-退出页面",
            "",
            "装扮页",
            ""
        )
    }
}
