/*
 * Shows a paged three-column grid of comics for one fixed category and opens a detail screen when
 * a comic is tapped. initData builds the grid and adapter and requests page 1. The refresh and
 * load-more handlers in initClick change pageNo and request again. initObserver receives each
 * page, inserts null ad slots, then replaces or appends the adapter's list depending on pageNo.
 * Because the observer reads pageNo when a result arrives, pageNo must be updated before each
 * request.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityOtherComicBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.ComicClassAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic.OtherComicViewModel
import java.io.Serializable

class OtherComicActivity : BaseActivity<ActivityOtherComicBinding, OtherComicViewModel>(),
    View.OnClickListener {
    private val TAG = "OtherComicActivity"
    private lateinit var comicClassAdapter: ComicClassAdapter
    private var pageNo = 1
    /**
     * Also the "last page" threshold. 18 comics plus three ad slots make 21 rows, a multiple of
     * seven, which keeps the span pattern aligned from one page to the next.
     */
    private var pageSize = 18
    private var classType = "国漫"
    private var serialize = "全部"
    private var sort = "hot"
    private var classId = "0"
    private val adsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(): ActivityOtherComicBinding {
        return ActivityOtherComicBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<OtherComicViewModel> {
        return OtherComicViewModel::class.java
    }

    override fun onClick(v: View?) {
    }

    override fun initObserver() {
        super.initObserver()
        viewModel.getComicComicClassPageResult.observe(this) {
            LogUtil.d(TAG, "getComicComicClassPageResult: $it")
            // A page shorter than pageSize is taken as the end, so the footer stops offering
            // load-more.
            if (it.list.size < pageSize) {
                binding.classicsFooter.setNoMoreData(true)
            }
            // Read before the new page is added so the inserted range starts at the old end; e.g.
            // 21 old rows plus a full page give notifyItemRangeInserted(21, 21).
            val size = comicClassAdapter.getList().size
            // null entries are ad slots, one after every six comics
            var list: MutableList<ComicData?> = it.list.toMutableList()
            // The indices count earlier insertions. After the null at 6, the seventh comic moves
            // to 7, so the next null goes at 13, six comics later. A full page of 18 ends with 21
            // entries, with nulls at 6, 13 and 20.
            if (it.list.size >= 6) {
                list.add(6, null)
            }
            if (it.list.size >= 12) {
                list.add(13, null)
            }
            if (it.list.size >= 18) {
                list.add(20, null)
            }
            // Page 1 (first load or refresh) replaces the whole list; any later page is appended.
            if (pageNo == 1) {
                comicClassAdapter.setData(list)
                comicClassAdapter.notifyDataSetChanged()
            } else {
                comicClassAdapter.addData(list)
                comicClassAdapter.notifyItemRangeInserted(size, comicClassAdapter.getList().size - size)
            }
        }
    }

    override fun initData() {
        super.initData()
        binding.topView.title.text = "国漫"
        comicClassAdapter = ComicClassAdapter(this)
        binding.recyclerView.apply {
            layoutManager = GridLayoutManager(this@OtherComicActivity, 3, RecyclerView.VERTICAL, false).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // every seventh item is an ad spanning the full row
                        return when((position + 1) % 7) {
                            // Positions 6, 13, 20, 27, ... give (position + 1) % 7 == 0 and take
                            // all three columns. These match the null indices only while every
                            // earlier page was full.
                            0 -> 3
                            else -> 1
                        }
                    }
                }
            }
            adapter = comicClassAdapter
        }
        comicClassAdapter.setOnItemClickListener(object : ComicClassAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The entry can be a null ad slot; the behavior event is still recorded, with an
                // empty name.
                val data = comicClassAdapter.getList()[position]
                viewModel.behaviorAdd(
                    BehaviorTrigger.COMIC_HOME_OTHER_COMIC.value, "other",
                    "userClick", "国漫",
                    "点击漫画书", BehaviorTrigger.COMIC_HOME_OTHER_COMIC.desc, data?.name?: "",
                    "国漫",  "")
                // Only real comics open the detail screen.
                data?.let {
                    val intent = Intent(this@OtherComicActivity, ComicDetailsActivity::class.java)
                    // Each pair goes through the putExtra overload for its runtime type; a value
                    // that matches none of the listed types, such as null, is not added.
                    arrayOf<Pair<String, Any?>>(
                        "id" to data.id,
                        "clickSource" to "国漫",
                        "source" to "国漫",
                    ).forEach { (key, value) ->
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
                    startActivity(intent)
                }
            }

            // The adapter calls this with the container for an ad slot; App.isComicVip is passed
            // on to showNativeAd.
            override fun addAdsView(adsView: ViewGroup) {
                AdShowManager.showNativeAd(
                    this@OtherComicActivity, adsView,
                    object : NativeAdStateDelegate(adsViewModel, AdTrigger.COMIC_OTHER_COMIC_NATIVE.value){},
                    App.isComicVip
                )
            }
        })
        viewModel.getComicComicClassPage(pageNo, pageSize, classType, serialize, sort, classId)
    }

    override fun initClick() {
        super.initClick()
        binding.refreshLayout.setOnRefreshListener {
            // Resetting to 1 makes the observer replace the list. finishRefresh runs right after
            // the request is sent, without waiting for the result.
            pageNo = 1
            viewModel.getComicComicClassPage(pageNo, pageSize, classType, serialize, sort, classId)
            it.finishRefresh()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // Incremented before the request so the observer sees a page above 1 and appends.
            pageNo++
            viewModel.getComicComicClassPage(pageNo, pageSize, classType, serialize, sort, classId)
            it.finishLoadMore()
        }
    }
}
