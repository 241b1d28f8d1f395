/*
 * Shows a novel home screen with a featured top book, a four-column recommendation grid, a
 * vertical list of category sections, and native and banner ads. initData creates both adapters
 * and their click handlers, then calls viewModel.bookHome(). The result arrives through
 * novelHomeResult, and its observer fills both adapters. The observer dereferences the adapters
 * with !!, so they must exist before the first result is delivered. Ads are requested during
 * setup, and the native ad is requested again each time the fragment is shown after being hidden.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.novel

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.getMainHandler
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelHomeListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentNovelBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel.NovelBookshelfActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel.NovelClassActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel.NovelCollectActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel.NovelDetailsActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel.NovelSearchActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel.NovelAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel.NovelRecommendAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel.NovelViewModel

class NovelFragment : BaseFragment<FragmentNovelBinding, NovelViewModel>() {
    private val TAG = "NovelFragment"
    private var novelAdapter: NovelAdapter? = null
    private var novelRecommendAdapter: NovelRecommendAdapter? = null
    /**
     * Parallel to novelBgString, index for index. addListData reads both arrays with the same
     * position 0–5, so both must keep six entries in the order the observer passes those
     * positions.
     */
    private val novelTitleString = arrayOf("纯爱", "校园", "都市", "灵异", "穿越", "武侠")
    private val novelBgString = arrayOf("纯", "校", "都", "灵", "穿", "武")

    /**
     * Resolved on first use from the App-wide instance. It is handed to every ad delegate this
     * fragment creates.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentNovelBinding {
        return FragmentNovelBinding.inflate(inflater, container, false)
    }

    /**
     * 绑定viewModel
     */
    override fun getViewModelClass(): Class<NovelViewModel> {
        return NovelViewModel::class.java
    }

    /**
     * 初始化监听
     */
    override fun initObserver() {
        super.initObserver()
        viewModel.novelHomeResult.observe(this) {
            LogUtil.d(TAG, "NovelHomeResult: $it")
            // The top book and the grid are filled only when there are more than four
            // recommendations. With 5 items they update; with 4 or fewer, whatever they showed
            // before stays. Item 0 feeds the top book and also remains in the grid data.
            if (it.recommend.size > 4) {
                novelRecommendAdapter!!.setData(it.recommend)
                novelRecommendAdapter!!.notifyDataSetChanged()
                GlideUtil.loadImage(mContext, it.recommend[0].picH, binding.img)
                binding.details.text = it.recommend[0].content
                binding.title.text = it.recommend[0].name
                binding.label.text = it.recommend[0].className
                // The listener captures this result, so each new result replaces the click target
                // with that result's first recommendation id.
                binding.topBook.setOnClickListener { _ ->
                    mContext.startActivity(Intent(mContext, NovelDetailsActivity::class.java).putExtra("id", it.recommend[0].id))
                }
            }
            // Sections are appended in a fixed category order and absent ones are skipped. List
            // position therefore need not equal the category index: if xiaoyuan is null, dushi
            // becomes list item 1 while still titled from index 2.
            val list = mutableListOf<NovelHomeListData>()
            // chunai is skipped only when empty, while the other categories are skipped only when
            // null. A non-null empty list for those still adds a section with no items.
            if (it.chunai.isNotEmpty()) {
                addListData(it.chunai, list, 0)
            }
            it.xiaoyuan?.let { item ->
                addListData(item, list, 1)
            }
            it.dushi?.let { item ->
                addListData(item, list, 2)
            }
            it.lingyi?.let { item ->
                addListData(item, list, 3)
            }
            it.chuanyue?.let { item ->
                addListData(item, list, 4)
            }
            it.wuxia?.let { item ->
                addListData(item, list, 5)
            }
            // Replaces the whole section list and redraws every row rather than diffing.
            novelAdapter!!.setData(list)
            novelAdapter!!.notifyDataSetChanged()
        }
    }

    override fun initData() {
        super.initData()
        novelAdapter = NovelAdapter(mContext)
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = novelAdapter

        novelRecommendAdapter = NovelRecommendAdapter(mContext)
        // Four columns, so the recommendations fill rows of four items each.
        val gridLayoutManager = GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
        binding.recommendRecyclerView.layoutManager = gridLayoutManager
        binding.recommendRecyclerView.adapter = novelRecommendAdapter

        novelAdapter?.setOnItemClickListener(object : NovelAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, groupPosition: Int, id: String) {
                mContext.startActivity(Intent(mContext, NovelDetailsActivity::class.java).putExtra("id", id))
            }

            override fun onClassClick(view: View, position: Int) {
                mContext.startActivity(Intent(mContext, NovelClassActivity::class.java))
            }

            // A native ad is placed only into containers the adapter reports at position 1 or 2.
            // Containers at other positions are left untouched.
            override fun addAdsView(adsView: ViewGroup, position: Int) {
                if (position == 1 || position == 2) {
                    AdShowManager.showNativeAd(
                        activity = requireActivity(),
                        container = adsView,
                        delegate = object : NativeAdStateDelegate(adsViewModel, adPosition = AdTrigger.NOVEL_NATIVE.value) {},
                        isVip = App.isNovelVip
                    )
                }
            }
        })
        novelRecommendAdapter?.setOnItemClickListener(object : NovelRecommendAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, sort: String, id: String) {
                mContext.startActivity(Intent(mContext, NovelDetailsActivity::class.java).putExtra("id", id))
            }
        })
        //添加刷新监听
        binding.refreshLayout.setOnRefreshListener {
            // The refresh indicator is closed at once, before the reload finishes. The new data
            // appears later through the novelHomeResult observer.
            it.finishRefresh()
            viewModel.bookHome()
        }
        // Only logs the scroll offset; scrolling does not trigger any ad or load.
        binding.nestedScroll.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            Log.e("NativeAdsUtils", "$scrollY")
        }
        binding.searchRl.setOnClickListener {
            mContext.startActivity(Intent(mContext, NovelSearchActivity::class.java))
        }
        binding.classification.setOnClickListener {
            mContext.startActivity(Intent(mContext, NovelClassActivity::class.java))
        }
        binding.collect.setOnClickListener {
            mContext.startActivity(Intent(mContext, NovelCollectActivity::class.java))
        }
        binding.books.setOnClickListener {
            mContext.startActivity(Intent(mContext, NovelBookshelfActivity::class.java))
        }
        binding.next.setOnClickListener {
            mContext.startActivity(Intent(mContext, NovelClassActivity::class.java))
        }
        binding.vipBt.setOnClickListener {
            // The flag is set before MainActivity is started, so it is already in place when that
            // activity comes up.
            MainActivity.setGoVip(true)
            mContext.startActivity(Intent(mContext, MainActivity::class.java))
        }
        // The first load runs after all adapters and listeners are in place, so its result can be
        // rendered and clicked.
        viewModel.bookHome()
        showAds()
    }

    /**
     * Requests the native ad immediately and the banner on a 100 ms delay, both with the novel VIP
     * flag passed through to AdShowManager.
     */
    private fun showAds() {
        binding.nativeAdView.let { addView ->
            AdShowManager.showNativeAd(
                activity = requireActivity(), container = addView, delegate = object :NativeAdStateDelegate(adsViewModel, adPosition = AdTrigger.NOVEL_NATIVE.value){}, App.isNovelVip
            )
        }
        // The banner is requested 100 ms after the native ad request, unless the fragment is
        // detached by then.
        getMainHandler().postDelayed({
            // requireActivity throws when the fragment is not attached, so the delayed request
            // returns early if the fragment was removed during the wait.
            if (!isAdded) return@postDelayed
            binding.bannerAdView.let { addView ->
                AdShowManager.showBannerAd(
                    activity = requireActivity(), container = addView, delegate = object :BannerAdStateDelegate(adsViewModel, triggerPoint = AdTrigger.NOVEL_BOTTOM.value){}, App.isNovelVip
                )
            }
        }, 100)
    }

    /**
     * Wraps one category's books into a section titled and labelled by position. A position
     * outside 0–5 throws from the array reads. The given list is stored as is, not copied.
     */
    private fun addListData(bean: List<NovelData>, list: MutableList<NovelHomeListData>, position: Int) {
        NovelHomeListData().let {
            it.name = novelTitleString[position]
            it.bg = novelBgString[position]
            it.classification = bean
            list.add(it)
        }
    }

    /**
     * Called when a show or hide transaction changes visibility. Only the native ad is requested
     * again on becoming visible; the banner is not.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            binding.nativeAdView.let { addView ->
                AdShowManager.showNativeAd(
                    activity = requireActivity(), container = addView, delegate = object :NativeAdStateDelegate(adsViewModel, adPosition = AdTrigger.NOVEL_NATIVE.value){}, App.isNovelVip
                )
            }
        }
    }

}
