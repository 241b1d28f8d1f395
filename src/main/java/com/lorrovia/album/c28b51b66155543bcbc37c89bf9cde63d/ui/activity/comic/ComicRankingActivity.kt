/*
 * Shows two comic ranking pages in a tabbed ViewPager2 with a choice of sort period, and passes
 * ranking data from the view model to the page on screen. initData builds the two fragments and
 * the adapter, links the tabs and sets a page listener that records curPage and calls select() on
 * the new page. The public getComicMangeRanking sends a request with the current sort, and the
 * observer hands each result to the fragment at curPage. rankingPagerAdapter is lateinit and only
 * assigned in initData, so the observer and the click handlers need initData to have run first.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityComicRankingBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.ComicRankingPagerAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic.ComicRankingFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic.ComicRankingType
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic.ComicRankingViewModel
import com.google.android.material.tabs.TabLayoutMediator

class ComicRankingActivity : BaseActivity<ActivityComicRankingBinding, ComicRankingViewModel>() {

    private val TAG = "ComicRankingActivity"

    /**
     * Index of the visible page; it decides which fragment gets each result, so a result that
     * arrives after a page switch goes to the newly shown page.
     */
    private var curPage = 0
    private lateinit var rankingPagerAdapter: ComicRankingPagerAdapter
    /**
     * Tab titles are looked up by pager position, so their order must match the order in which
     * fragments are added.
     */
    private val tabs = listOf("耽美排行榜", "韩漫排行榜")
    /**
     * Sent with every request and passed along with every result; only the three sort buttons
     * change it.
     */
    private var sort: String = "zong"       // 排序方式：ri / yue / zong
    private var type: String = "danman"
    /**
     * Handed to the adapter, so list order fixes each fragment's pager position: ZM at 0, HM at 1.
     */
    private val fragments = mutableListOf<ComicRankingFragment>()

    // 广告 ViewModel
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewModelClass(): Class<ComicRankingViewModel> {
        return ComicRankingViewModel::class.java
    }

    override fun getViewBinding(): ActivityComicRankingBinding {
        return ActivityComicRankingBinding.inflate(layoutInflater)
    }

    override fun initData() {
        super.initData()
        
        // 为顶部栏处理 WindowInsets
        setupWindowInsetsForTopBar()

        fragments.add(ComicRankingFragment.newInstance(ComicRankingType.ZM))
        fragments.add(ComicRankingFragment.newInstance(ComicRankingType.HM))

        rankingPagerAdapter =
            ComicRankingPagerAdapter(supportFragmentManager, lifecycle, fragments)
        binding.viewPager.adapter = rankingPagerAdapter
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = tabs[position]
        }.attach()
        // Runs on every page change, including a swipe or a tab tap.
        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                curPage = position

                // 切换排行榜 Tab 时，满足条件则展示插屏广告
                if (AppDataManager.shouldShowSpecialIntersAd(
                        AdTrigger.CLICK_RANK.value,
                        App.isComicVip()
                    )
                ) {
                    AdShowManager.showIntersAd(
                        this@ComicRankingActivity,
                        object : IntersAdStateDelegate(adsViewModel, AdTrigger.CLICK_RANK.value) {},
                        App.isComicVip()
                    )
                }

                // curPage is set above first, so any result this select() leads to is routed back
                // to the same fragment.
                rankingPagerAdapter.getItem(curPage).select()
            }
        })

        // 显示 Banner 广告 - 漫画排行榜底部
        AdShowManager.showBannerAd(
            this,
            binding.bannerAdView,
            object :
                BannerAdStateDelegate(adsViewModel, AdTrigger.COMIC_RANK_BOTTOM.value) {},
            App.isComicVip()
        )
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.comicMangaRankingResult.observe(this) { data ->
            LogUtil.d(TAG, "comicMangaRankingResult: $data")
            // The result goes to whichever page is current when it arrives, not to the page that
            // asked, together with the sort in use at that moment and the background image view.
            rankingPagerAdapter.getItem(curPage).setData(data, sort, binding.imgBg)
        }
    }

    override fun initClick() {
        super.initClick()
        binding.riBt.setOnClickListener {
            sort = "ri"
            // setButton greys all three buttons first, so the highlight on the next lines must
            // come after it or the chosen button would be reset too.
            setButton()
            binding.riBt.setTextColor(resources.getColor(R.color.white))
            binding.riImg.visibility = View.VISIBLE
            rankingPagerAdapter.getItem(curPage).select()
            // Unlike the tab switch, this interstitial has no shouldShowSpecialIntersAd check;
            // only the VIP flag goes to showIntersAd.
            showRankSortIntersAd()
        }
        binding.yueBt.setOnClickListener {
            sort = "yue"
            setButton()
            binding.yueBt.setTextColor(resources.getColor(R.color.white))
            binding.yueImg.visibility = View.VISIBLE
            rankingPagerAdapter.getItem(curPage).select()
            showRankSortIntersAd()
        }
        binding.zongBt.setOnClickListener {
            sort = "zong"
            setButton()
            binding.zongBt.setTextColor(resources.getColor(R.color.white))
            binding.zongImg.visibility = View.VISIBLE
            rankingPagerAdapter.getItem(curPage).select()
            showRankSortIntersAd()
        }
    }

    /** 点击排序按钮时展示插屏广告 */
    private fun showRankSortIntersAd() {
        AdShowManager.showIntersAd(
            this,
            object : IntersAdStateDelegate(adsViewModel, AdTrigger.COMIC_RANK_SORT.value) {},
            App.isComicVip()
        )
    }

    /**
     * Public entry for the pages to request data; sort is read when the call is made, so a request
     * made after a sort click uses the new period.
     */
    fun getComicMangeRanking(pageNo: Int, pageSize: Int, type: String) {
        this.type = type
        viewModel.getComicMangeRanking(pageNo, pageSize, type, sort)
    }

    /**
     * Sets all three sort buttons to the unselected look: grey text and a hidden indicator image.
     */
    private fun setButton() {
        binding.riBt.setTextColor(resources.getColor(R.color.grey))
        binding.riImg.visibility = View.INVISIBLE
        binding.zongBt.setTextColor(resources.getColor(R.color.grey))
        binding.zongImg.visibility = View.INVISIBLE
        binding.yueBt.setTextColor(resources.getColor(R.color.grey))
        binding.yueImg.visibility = View.INVISIBLE
    }
}
