/*
 * Builds the comic home screen: a two-page ViewPager2 of ComicLabelFragment (girl at index 0, boy
 * at index 1) under a top bar with label icons, a search box, a private-zone entry and a
 * customer-service button. initData builds the fragment list, attaches the adapter and page
 * callback, then picks the first page from the user's gender, so the list must exist before the
 * adapter is created. Each page reports its scroll offset through HomeScrollListener, and
 * updateTopViewStyle turns that offset into the top bar's alpha, background and icon set. Page
 * changes only restyle the tab icons; the scroll-based styling is reapplied only by scroll events
 * or by tapping a label.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.extensions.dpToPx
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.BehaviorRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentComicBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.WebActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicSearchActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.PrivateZoneActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.PrivateZoneComicActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.ComicLabelViewPagerAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.callback.HomeScrollListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ComicFragment : BaseFragment<FragmentComicBinding, BaseViewModel>() {

    /**
     * Request code passed to startActivityForResult when the customer-service URL opens in an
     * external browser (jumpType 1).
     */
    val MINEREQUEST_CODE = 90
    
    // 滚动阈值
    companion object {
        private const val TAG = "ComicFragment"
        /**
         * Offsets at or above this get the fully opaque bar with gray icons.
         */
        private const val SCROLL_THRESHOLD_FULL = 1000   // 完全显示阈值
        /**
         * Offsets from this up to SCROLL_THRESHOLD_FULL fade the bar back in; below it the bar
         * fades out.
         */
        private const val SCROLL_THRESHOLD_PARTIAL = 500 // 部分透明阈值
        /**
         * Equals 1/500, so alpha moves from 0 to 1 over each 500-unit band between the thresholds.
         */
        private const val ALPHA_FACTOR = 0.002f        // 透明度计算因子
        private const val PADDING_DP = 5                // 图标间距
    }

    /**
     * Order matters: index 0 is the girl page and index 1 the boy page, matching the ViewPager
     * positions, the click handlers and the index-to-type mapping in setupFragments.
     */
    private val _labelFragmentList = mutableListOf<ComicLabelFragment>()
    /**
     * Read-only view of the same backing list, so callers see later clear/add calls.
     */
    val labelFragmentList: List<ComicLabelFragment> get() = _labelFragmentList

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentComicBinding {
        return FragmentComicBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun onFragmentVisibilityChanged(isVisible: Boolean) {
        super.onFragmentVisibilityChanged(isVisible)
        if (!isVisible) return
        App.instance.fetchPrivateZoneLayer {
            // The callback may run after the view is destroyed, so the binding is touched only
            // while a view still exists.
            if (view != null) binding.privateZone.visibility = if (App.isPrivateZoneEntranceEnabled()) View.VISIBLE else View.GONE
        }
    }

    override fun initData() {
        super.initData()
        setupFragments()
        setupViewPager()
        setInitialPosition()
    }

    private fun setupFragments() {
        // Clearing first keeps the list at exactly two entries if initData runs again.
        _labelFragmentList.clear()
        _labelFragmentList.add(ComicLabelFragment.newInstance(ComicLabelType.GIRL))
        _labelFragmentList.add(ComicLabelFragment.newInstance(ComicLabelType.BOY))
        
        _labelFragmentList.forEachIndexed { index, fragment ->
            fragment.setHomeScrollListener(object : HomeScrollListener {
                override fun scroll(scrollValue: Int) {
                    // The list index is captured per listener, so the reported type follows list
                    // order rather than anything stored on the fragment.
                    val type = if (index == 0) ComicLabelType.GIRL else ComicLabelType.BOY
                    updateTopViewStyle(scrollValue, type)
                }
            })
        }
    }

    private fun setupViewPager() {
        // If the fragment has no activity yet, the adapter is set to null and no pages are shown.
        binding.viewPager.adapter = activity?.let { activity ->
            ComicLabelViewPagerAdapter(
                activity.supportFragmentManager,
                activity.lifecycle,
                _labelFragmentList
            )
        }
        
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                LogUtil.d(TAG, "onPageSelected: $position")
                // A swipe only updates tab icons and padding; the bar's scroll styling stays as
                // last set until the new page scrolls.
                updateTabSelection(position)
            }
        })
    }

    private fun updateTabSelection(position: Int) {
        // The selected label gets no padding and the other gets this padding, so the selected icon
        // draws larger.
        val pad = dpToPx(PADDING_DP)
        
        // 重置所有样式
        binding.comicLabelGirl.setImageResource(R.drawable.ic_home_girl_false)
        binding.comicLabelBoy.setImageResource(R.drawable.ic_home_boy_false)
        binding.searchRl.setBackgroundResource(R.drawable.bg_comic_search3)
        // Resets any fade left by updateTopViewStyle, so a page switch always starts with a fully
        // visible bar.
        binding.labelLl.alpha = 1f
        
        // 设置选中状态
        when (position) {
            0 -> {
                binding.comicLabelGirl.setImageResource(R.drawable.ic_home_girl_true)
                binding.comicLabelGirl.setPadding(0, 0, 0, 0)
                binding.comicLabelBoy.setPadding(pad, pad, pad, pad)
            }
            1 -> {
                binding.comicLabelBoy.setImageResource(R.drawable.ic_home_boy_true)
                binding.comicLabelBoy.setPadding(0, 0, 0, 0)
                binding.comicLabelGirl.setPadding(pad, pad, pad, pad)
            }
            else -> {
                // Any position other than 0 or 1 falls back to the girl-selected look.
                binding.comicLabelGirl.setImageResource(R.drawable.ic_home_girl_true)
                binding.comicLabelGirl.setPadding(0, 0, 0, 0)
                binding.comicLabelBoy.setPadding(pad, pad, pad, pad)
            }
        }
    }

    private fun setInitialPosition() {
        val userSex = App.instance.userInfo.gender
        // A gender of exactly "男" selects the boy page (1); any other value, including empty,
        // selects the girl page (0).
        val position = if (userSex == "男") 1 else 0
        // Passing false jumps straight to the page, but onPageSelected still fires, so the tab
        // icons are set here too.
        binding.viewPager.setCurrentItem(position, false)
    }

    override fun initClick() {
        super.initClick()
        
        // 标签切换点击
        binding.comicLabelGirl.setOnClickListener {
            binding.viewPager.setCurrentItem(0, true)
            // Reapplies the bar styling from the target page's stored scroll offset, because a
            // page change alone does not restyle the bar.
            updateTopViewStyle(_labelFragmentList[0].scroll, ComicLabelType.GIRL)
        }
        
        binding.comicLabelBoy.setOnClickListener {
            binding.viewPager.setCurrentItem(1, true)
            updateTopViewStyle(_labelFragmentList[1].scroll, ComicLabelType.BOY)
        }
        
        // 搜索
        binding.searchRl.setOnClickListener {
            mContext.startActivity(Intent(mContext, ComicSearchActivity::class.java))
        }

        binding.privateZone.setOnClickListener {
            // Behavior logging runs on the IO dispatcher inside its own scope; the activity launch
            // below does not wait for it, and a logging failure is only written to the log.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    withContext(Dispatchers.IO) {
                        BehaviorRepository().behaviorAdd(
                            BehaviorTrigger.PRIVATE_ZONE_ENTRY_CLICK.value,
                            "other",
                            "userClick",
                            "首页",
                            "私密专区入口点击",
                            "首页私密专区入口-点击",
                            App.getPrivateZoneLayerDesc(),
                            "首页",
                            ""
                        )
                    }
                } catch (e: Exception) {
                    LogUtil.e("PrivateZone", "entry behaviorAdd failed: ${e.message}")
                }
            }
            // VIP users go straight to PrivateZoneComicActivity; all others get
            // PrivateZoneActivity.
            if (App.isPrivateZoneVip()) {
                mContext.startActivity(Intent(mContext, PrivateZoneComicActivity::class.java))
            } else {
                mContext.startActivity(Intent(mContext, PrivateZoneActivity::class.java))
            }
        }

        // 客服点击
        binding.customer.setOnClickListener {
            val serviceUrl = AppDataManager.systemInfoData?.complaintConfig?.serviceUrl

            // A null or empty URL shows the "no service" toast; otherwise the toast appears before
            // the jumpType check, so an unknown jumpType shows it but launches nothing.
            if (!TextUtils.isEmpty(serviceUrl)) {
                ToastUtil.showMessage("即将跳转进入客服，请稍后~")
                // 判断跳转方式
                when (AppDataManager.systemInfoData?.complaintConfig?.jumpType) {
                    1 -> {
                        // 系统浏览器打开
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl)).apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        }
                        // The result arrives with MINEREQUEST_CODE (90).
                        startActivityForResult(intent, MINEREQUEST_CODE)
                    }
                    2 -> {
                        // WebActivity 打开
                        val intent = Intent(mContext, WebActivity::class.java).apply {
                            // WebActivity receives the URL under the "url" extra, with "code"
                            // fixed at 0.
                            putExtra("code", 0)
                            putExtra("url", serviceUrl)
                        }
                        mContext.startActivity(intent)
                    }
                    3 -> {
                        // 微信跳转
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(serviceUrl)).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            // An ACTION_VIEW with no app to handle it throws
                            // ActivityNotFoundException, which the catch turns into a toast.
                            startActivity(intent)
                        } catch (e: Exception) {
                            ToastUtil.showMessage("未安装微信或不支持该操作")
                        }
                    }
                }
            } else {
                ToastUtil.showMessage("暂无客服，请稍后再试。")
            }
        }
    }
    
    /**
     * 更新顶部视图样式
     */
    private fun updateTopViewStyle(scrollValue: Int, labelType: ComicLabelType) {
        // requireContext throws if the fragment is detached, so this must only run while attached.
        val context = requireContext()
        // Only the unselected label's icon changes; the selected label keeps its icon from
        // updateTabSelection.
        val needChangeView = when (labelType) {
            ComicLabelType.GIRL -> binding.comicLabelBoy
            else -> binding.comicLabelGirl
        }
        
        // 滚动后使用的灰色图标
        val disabledIcon = when (labelType) {
            ComicLabelType.GIRL -> R.drawable.ic_home_boy_gray
            else -> R.drawable.ic_home_girl_gray
        }
        
        // 未滚动时使用的图标
        val enabledIcon = when (labelType) {
            ComicLabelType.GIRL -> R.drawable.ic_home_boy_false
            else -> R.drawable.ic_home_girl_false
        }
        
        when {
            // 完全显示状态
            scrollValue >= SCROLL_THRESHOLD_FULL -> {
                binding.labelLl.alpha = 1f
                binding.labelLl.setBackgroundResource(R.color.main_bg)
                needChangeView.setImageResource(disabledIcon)
                binding.iconSearch.setImageResource(R.drawable.ic_search_gray)
                binding.customer.setImageResource(R.drawable.ic_custimer_top_gary)
                binding.searchRl.setBackgroundResource(R.drawable.radius_100_white)
                binding.searchEt.setTextColor(ContextCompat.getColor(context, R.color.black6))
            }
            // 部分透明状态
            scrollValue >= SCROLL_THRESHOLD_PARTIAL -> {
                // Example: scrollValue 750 gives (750 - 500) * 0.002 = 0.5; 999 gives 0.998, and
                // 1000 moves to the opaque branch.
                binding.labelLl.alpha = (scrollValue - SCROLL_THRESHOLD_PARTIAL) * ALPHA_FACTOR
                binding.labelLl.setBackgroundResource(R.color.main_bg)
                needChangeView.setImageResource(disabledIcon)
                binding.iconSearch.setImageResource(R.drawable.ic_search_gray)
                binding.customer.setImageResource(R.drawable.ic_custimer_top_gary)
                binding.searchRl.setBackgroundResource(R.drawable.radius_100_white)
                binding.searchEt.setTextColor(ContextCompat.getColor(context, R.color.black6))
            }
            // 初始状态
            else -> {
                // Example: scrollValue 250 gives 1 - 0.5 = 0.5; 499 gives 0.002, and at 500 the
                // other branch starts from 0, so the bar fades out and then back in with the new
                // style.
                binding.labelLl.alpha = 1.0f - (scrollValue * ALPHA_FACTOR)
                binding.labelLl.setBackgroundResource(R.drawable.shadow_bottom_black)
                needChangeView.setImageResource(enabledIcon)
                binding.iconSearch.setImageResource(R.drawable.ic_search)
                binding.customer.setImageResource(R.drawable.ic_custimer_top)
                binding.searchRl.setBackgroundResource(R.drawable.bg_comic_search3)
                binding.searchEt.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
        }
    }
}
