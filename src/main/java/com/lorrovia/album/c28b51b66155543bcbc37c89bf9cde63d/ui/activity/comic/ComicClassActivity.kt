/*
 * Shows a filterable, paged three-column grid of comics with ad slots mixed into each page. The
 * view model first delivers category labels; addLabel turns them into clickable chips and picks
 * the first classId, and only then is the first page requested. Each filter change, label click or
 * pull-to-refresh resets pageNo to 1 and requests again, while load-more increments pageNo. The
 * page observer replaces or appends adapter data depending on pageNo, and inserts null entries
 * that the span lookup widens to full rows and the click listener's addAdsView fills with native
 * ads.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicClassLabelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityComicClassBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.ComicClassAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic.ComicClassViewModel
import java.io.Serializable

class ComicClassActivity : BaseActivity<ActivityComicClassBinding, ComicClassViewModel>() {
    private val TAG = "ComicClassActivity"
    private lateinit var comicClassAdapter: ComicClassAdapter
    /**
     * pageNo is the page last requested. A value of 1 makes the page observer replace the list
     * instead of appending, so every reset must come before the request it belongs to.
     */
    private var pageNo = 1
    /**
     * 18 matches the ad layout: a full page gets null slots after its 6th, 12th and 18th item.
     * That makes 21 entries, a multiple of 7, so the span lookup's every-7th rule stays aligned
     * across appended pages.
     */
    private var pageSize = 18
    private var type = "全部"
    private var classType = "全部"
    private var serialize = "全部"
    private var sort = "hot"
    /**
     * Starts at "0", the same fallback used when a label has no classId; addLabel replaces it with
     * the first label's id.
     */
    private var classId = "0"
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(): ActivityComicClassBinding = ActivityComicClassBinding.inflate(layoutInflater)
    override fun getViewModelClass(): Class<ComicClassViewModel> = ComicClassViewModel::class.java
    override fun initData() {
        super.initData()
        val titleTextView = binding.root.findViewById<TextView>(R.id.title)
        titleTextView?.text = "分类"
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Positions 6, 13 and 20, then 27, 34 and 41 on the second page, take all 3 spans.
                // These are the positions where the page observer puts its null placeholders, as
                // long as every earlier page was full.
                override fun getSpanSize(position: Int): Int {
                    // 每第7项（广告位）占满一整行
                    return if ((position + 1) % 7 == 0) 3 else 1
                }
            }
        }
        comicClassAdapter = ComicClassAdapter(this)
        binding.recyclerView.adapter = comicClassAdapter
        binding.classicsHeader.setEnableLastTime(false)

        // Only the labels are requested here; the first page waits for their result in
        // initObserver.
        viewModel.getComicComicClass()

        // 显示Banner广告
        AdShowManager.showBannerAd(
            this,
            binding.bannerAdView,
            object : BannerAdStateDelegate(adsViewModel, AdTrigger.COMIC_CLASS_BOTTOM.value) {},
            App.isComicVip()
        )
        // Shown once on entry with the same placement key that showInterAd uses after filter
        // changes; like every ad call here, it receives App.isComicVip().
        AdShowManager.showIntersAd(this, object : IntersAdStateDelegate(adsViewModel, "comic_class_inters") {}, App.isComicVip())
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.getComicComicClassResult.observe(this) {
            LogUtil.d(TAG, "getComicComicClassResult: $it")
            addLabel(it)
            // The page request follows addLabel, so it uses whatever classId addLabel set from the
            // first label.
            viewModel.getComicComicClassPage(pageNo, pageSize, classType, serialize, sort, classId)
        }
        viewModel.getComicComicClassPageResult.observe(this) {
            LogUtil.d(TAG, "getComicComicClassPageResult: $it")
            // A page shorter than pageSize is taken as the last one, so load-more is switched off; a full
            // one (after a filter change) switches it back on.
            binding.classicsFooter.setNoMoreData(it.list.size < pageSize)
            // Taken before the adapter changes, so the insert notification starts right after the
            // old last entry.
            val preSize = comicClassAdapter.list.size
            val list: MutableList<ComicData?> = it.list.toMutableList()
            // 插入广告占位
            if (it.list.size >= 6) list.add(6, null)
            // With 18 items, the first insert puts a null at index 6 and shifts the rest up by
            // one. Index 13 then falls after 12 real items and index 20 after 18, giving nulls at
            // 6, 13 and 20 in a 21-entry list. With exactly 12 items, 13 equals the list size, so
            // that add appends at the end.
            if (it.list.size >= 12) list.add(13, null)
            if (it.list.size >= 18) list.add(20, null)
            // pageNo is 1 after any reset, so that response replaces everything; a later page is
            // appended.
            if (pageNo == 1) {
                comicClassAdapter.setData(list)
                comicClassAdapter.notifyDataSetChanged()
            } else {
                comicClassAdapter.addData(list)
                comicClassAdapter.notifyItemRangeInserted(preSize, list.size)
            }
        }
    }

    override fun initClick() {
        super.initClick()
        comicClassAdapter.setOnItemClickListener(object : ComicClassAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // position indexes the adapter list, placeholders included. A null entry is an ad
                // slot: it still logs a behavior event with an empty name, but it opens nothing.
                val comicData = comicClassAdapter.list[position]
                viewModel.behaviorAdd(
                    BehaviorTrigger.COMIC_HOME_CLASS.value,
                    "other",
                    "userClick",
                    "分类页",
                    "点击漫画书",
                    "漫画作品-首页-分类",
                    comicData?.name ?: "",
                    "分类页",
                    ""
                )
                comicData?.let {
                    val pairs = arrayOf<Pair<String, Any?>>(
                        "id" to it.id,
                        "clickSource" to "分类",
                        "source" to "分类"
                    )
                    val intent = Intent(this@ComicClassActivity, ComicDetailsActivity::class.java)
                    // The when picks the first matching putExtra overload, so String is tested
                    // before Serializable; a null value matches no branch and is left out of the
                    // intent.
                    for ((key, value) in pairs) {
                        when (value) {
                            is String -> intent.putExtra(key, value)
                            is Int -> intent.putExtra(key, value)
                            is Long -> intent.putExtra(key, value)
                            is Boolean -> intent.putExtra(key, value)
                            is Float -> intent.putExtra(key, value)
                            is Double -> intent.putExtra(key, value)
                            is Bundle -> intent.putExtra(key, value)
                            is Serializable -> intent.putExtra(key, value)
                        }
                    }
                    this@ComicClassActivity.startActivity(intent)
                }
            }

            // Loads a native ad into the given container under the COMIC_CLASS_NATIVE trigger.
            override fun addAdsView(adsView: ViewGroup) {
                AdShowManager.showNativeAd(this@ComicClassActivity, adsView, object : NativeAdStateDelegate(
                    adsViewModel, AdTrigger.COMIC_CLASS_NATIVE.value) {
                }, App.isComicVip())
            }
        })

        // Each of the three chip groups (classType, serialize, sort) works the same way. The
        // tapped chip is highlighted and its siblings are set back to black, the new value is
        // stored, and the list reloads from page 1 before an interstitial is tried. The other two
        // filters keep their current values.
        binding.typesAll.setOnClickListener {
            binding.typesAll.setTextColor(resources.getColor(R.color.colorff4))
            binding.hanman.setTextColor(resources.getColor(R.color.black))
            binding.danmei.setTextColor(resources.getColor(R.color.black))
            binding.guoman.setTextColor(resources.getColor(R.color.black))
            classType = "全部"
            getListData()
            showInterAd()
        }

        binding.hanman.setOnClickListener {
            binding.hanman.setTextColor(resources.getColor(R.color.colorff4))
            binding.typesAll.setTextColor(resources.getColor(R.color.black))
            binding.danmei.setTextColor(resources.getColor(R.color.black))
            binding.guoman.setTextColor(resources.getColor(R.color.black))
            classType = "韩漫"
            getListData()
            showInterAd()
        }

        binding.danmei.setOnClickListener {
            binding.danmei.setTextColor(resources.getColor(R.color.colorff4))
            binding.typesAll.setTextColor(resources.getColor(R.color.black))
            binding.hanman.setTextColor(resources.getColor(R.color.black))
            binding.guoman.setTextColor(resources.getColor(R.color.black))
            classType = "耽美"
            getListData()
            showInterAd()
        }

        binding.guoman.setOnClickListener {
            binding.guoman.setTextColor(resources.getColor(R.color.colorff4))
            binding.danmei.setTextColor(resources.getColor(R.color.black))
            binding.typesAll.setTextColor(resources.getColor(R.color.black))
            binding.hanman.setTextColor(resources.getColor(R.color.black))
            classType = "国漫"
            getListData()
            showInterAd()
        }

        // This group sets the value sent as the serialize argument of every page request.
        binding.all.setOnClickListener {
            binding.all.setTextColor(resources.getColor(R.color.colorff4))
            binding.instalments.setTextColor(resources.getColor(R.color.black))
            binding.end.setTextColor(resources.getColor(R.color.black))
            serialize = "全部"
            getListData()
            showInterAd()
        }

        binding.instalments.setOnClickListener {
            binding.all.setTextColor(resources.getColor(R.color.black))
            binding.instalments.setTextColor(resources.getColor(R.color.colorff4))
            binding.end.setTextColor(resources.getColor(R.color.black))
            serialize = "连载"
            getListData()
            showInterAd()
        }

        binding.end.setOnClickListener {
            binding.all.setTextColor(resources.getColor(R.color.black))
            binding.instalments.setTextColor(resources.getColor(R.color.black))
            binding.end.setTextColor(resources.getColor(R.color.colorff4))
            serialize = "完结"
            getListData()
            showInterAd()
        }

        // This group sends one of three sort values: hot, new or update.
        binding.hot.setOnClickListener {
            binding.hot.setTextColor(resources.getColor(R.color.colorff4))
            binding.newTab.setTextColor(resources.getColor(R.color.black))
            binding.updata.setTextColor(resources.getColor(R.color.black))
            sort = "hot"
            getListData()
            showInterAd()
        }

        binding.newTab.setOnClickListener {
            binding.hot.setTextColor(resources.getColor(R.color.black))
            binding.newTab.setTextColor(resources.getColor(R.color.colorff4))
            binding.updata.setTextColor(resources.getColor(R.color.black))
            sort = "new"
            getListData()
            showInterAd()
        }

        binding.updata.setOnClickListener {
            binding.newTab.setTextColor(resources.getColor(R.color.black))
            binding.hot.setTextColor(resources.getColor(R.color.black))
            binding.updata.setTextColor(resources.getColor(R.color.colorff4))
            sort = "update"
            getListData()
            showInterAd()
        }

        // The refresh indicator is closed right after the request is sent, not when the page
        // arrives.
        binding.refreshLayout.setOnRefreshListener {
            getListData()
            it.finishRefresh()
        }

        // pageNo is advanced before the request, so the response is appended rather than replacing
        // the list.
        binding.refreshLayout.setOnLoadMoreListener {
            pageNo++
            viewModel.getComicComicClassPage(pageNo, pageSize, classType, serialize, sort, classId)
            it.finishLoadMore()
        }

        binding.fold.setOnClickListener {
            // maxLines toggles between 0 and 2, and the button text and arrow rotation are flipped
            // at the same time so they match the current state.
            if (binding.labelView.maxLines == 0) {
                binding.fold.text = "展开"
                binding.foldImg.rotation = 0f
                binding.labelView.maxLines = 2
            } else {
                binding.fold.text = "收起"
                binding.foldImg.rotation = 180f
                binding.labelView.maxLines = 0
            }
        }
    }

    private fun showInterAd() {
        AdShowManager.showIntersAd(this, object : IntersAdStateDelegate(adsViewModel, "comic_class_inters") {}, App.isComicVip())
    }

    /**
     * Shared reload for filter chips and refresh: resetting pageNo first makes the observer
     * replace the list.
     */
    private fun getListData() {
        pageNo = 1
        viewModel.getComicComicClassPage(pageNo, pageSize, classType, serialize, sort, classId)
    }

    private fun addLabel(result: List<ComicClassLabelData>) {
        // Holds the chip that is currently highlighted, so a later click can set it back to black
        // before highlighting the new one.
        var textView: TextView? = null
        binding.labelView.setLabels(result) { label, position, data ->
            if (position == 0) {
                label.setTextColor(resources.getColor(R.color.colorff4))
                classId = result[0].classId ?: "0"
                textView = label
            }
            // The tag stores the chip's index into result, which the click handler reads back to
            // find its classId.
            label.tag = position
            label.setOnClickListener {
                textView?.setTextColor(resources.getColor(R.color.black))
                textView = it as TextView
                textView?.setTextColor(resources.getColor(R.color.colorff4))
                // Clicking a chip repeats the reset path: it swaps the highlight, picks the new
                // classId and requests page 1, without touching the other filters.
                classId = result[textView!!.tag as Int].classId ?: "0"
                pageNo = 1
                viewModel.getComicComicClassPage(pageNo, pageSize, classType, serialize, sort, classId)
                showInterAd()
            }
            // The lambda returns the class name, or the same default value the filters start with
            // when the name is null.
            data.className ?: "全部"
        }
    }
}
