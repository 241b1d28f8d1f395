/*
 * Shows one comic ranking list (the "danman" or "hanman" kind, chosen by a ComicRankingType in the
 * arguments) with pull-to-refresh and load-more paging. The fragment does not fetch data itself:
 * loadData asks the host ComicRankingActivity for a page, and the list is filled only when setData
 * or setRankingData is called. pageNo is the shared state. Refresh and select reset it to 1,
 * load-more increments it, and setRankingData reads it to decide between replacing and appending.
 * Tapping an item records a behavior event and opens ComicDetailsActivity.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentComicRankingBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicDetailsActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicRankingActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.ComicRankingAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic.ComicRankingViewModel
import java.io.Serializable

class ComicRankingFragment :
    BaseFragment<FragmentComicRankingBinding, ComicRankingViewModel>() {

    companion object {
        /**
         * Key under which newInstance stores the ranking type's enum name in the fragment
         * arguments.
         */
        private const val ARG_TYPE = "arg_type"

        fun newInstance(comicRankingType: ComicRankingType): ComicRankingFragment {
            val fragment = ComicRankingFragment()
            val args = Bundle().apply {
                putString(ARG_TYPE, comicRankingType.name)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private val TAG = "ComicRankingFragment"

    /**
     * Pages are 1-based, and setRankingData treats pageNo == 1 as "replace the list".
     */
    private var pageNo = 1
    private var pageSize = 20

    //排行版
    private lateinit var comicRankingAdapter: ComicRankingAdapter

    /**
     * Falls back to ZM when there are no arguments or no stored name. valueOf throws if the stored
     * name is not a ComicRankingType constant.
     */
    private val comicRankingType: ComicRankingType by lazy {
        val typeName = arguments?.getString(ARG_TYPE) ?: ComicRankingType.ZM.name
        ComicRankingType.valueOf(typeName)
    }

    /**
     * The request string sent to the activity; for example, HM maps to "hanman".
     */
    private val type by lazy {
        when (comicRankingType) {
            ComicRankingType.ZM -> {
                "danman"
            }

            ComicRankingType.HM -> {
                "hanman"
            }
        }
    }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentComicRankingBinding? {
        return FragmentComicRankingBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<ComicRankingViewModel> {
        return ComicRankingViewModel::class.java
    }

    /**
     * The adapter is lateinit and is assigned only here, and both the item click listener and
     * setRankingData depend on it.
     */
    override fun initData() {
        super.initData()
        //排行榜
        comicRankingAdapter = ComicRankingAdapter(mContext).apply {
            setAdsViewModel(App.adsViewModel)
        }
        binding.recyclerView.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.adapter = comicRankingAdapter
        loadData()
    }

    /**
     * When the fragment has no activity, the safe call skips the request.
     */
    fun loadData() {
        (activity as ComicRankingActivity?)?.getComicMangeRanking(pageNo, pageSize, type)
    }

    override fun initObserver() {
        super.initObserver()

    }

    override fun initClick() {
        super.initClick()
        binding.refreshLayout.setOnRefreshListener {
            pageNo = 1
            loadData()
            it.finishRefresh()
        }

        // The increment happens before the request, so the page that comes back is appended rather
        // than replacing the list.
        binding.refreshLayout.setOnLoadMoreListener {
            pageNo++
            loadData()
            it.finishLoadMore()
        }

        binding.classicsHeader.setEnableLastTime(false)
        comicRankingAdapter.setOnItemClickListener(object :
            ComicRankingAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View,
                position: Int,
                sort: String?
            ) {
                // Turns the adapter's sort code into the label sent as "clickSource"; a null or
                // unknown code gives an empty string.
                val sortValue = when (sort) {
                    "ri" -> "日榜"
                    "yue" -> "月榜"
                    "zong" -> "总榜"
                    else -> ""
                }
                println(sortValue)
                // A position beyond the adapter's list ends the click without logging or
                // navigation.
                val data = comicRankingAdapter.list.getOrNull(position) ?: return

                viewModel.behaviorAdd(
                    triggerPoint = BehaviorTrigger.COMIC_HOME_RANKING.value,
                    behaviorModule = "other",
                    behaviorType = "userClick",
                    behaviorTarget = "排行榜",
                    behaviorTargetType = "点击漫画书",
                    contentName = "漫画作品-首页-排行榜",
                    contentDetail = data.name ?: "",
                    referer = "排行榜",
                    behaviorDetail = "",
                )

                val context: Context = mContext
                // Values are typed Any? so the loop below can pick the matching putExtra overload.
                // A null id matches no branch and is left out of the Intent.
                val pairs = arrayOf<Pair<String, Any?>>(
                    Pair("id", data.id),
                    Pair("clickSource", sortValue),
                    Pair("source", "排行榜")
                )
                val intent = Intent(context, ComicDetailsActivity::class.java)
                // 按值的类型放入 Intent 参数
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
                context.startActivity(intent)
            }
        }
        )
    }

    fun setData(data: ComicTotalListData, sort: String, imgBg: ImageView) {
        // Data that arrives before initData has created the adapter is dropped, including the
        // sort.
        if (this::comicRankingAdapter.isInitialized) {
            comicRankingAdapter.setSort(sort)
            setRankingData(data, imgBg)
        }
    }

    /**
     * Restarts paging from the first page, for example when this ranking is selected again.
     */
    fun select() {
        pageNo = 1
        loadData()
    }

    /**
     * 设置排行榜数据
     */
    fun setRankingData(data: ComicTotalListData, imgBg: ImageView) {
        // A page shorter than pageSize is the last one. For example, 12 items with pageSize 20
        // turns off load-more; a full page (after a refresh, a tab or a sort) turns it back on.
        binding.classicsFooter.setNoMoreData(data.list.size < pageSize)
        // Captured before addData so the insert notification starts at the old end. For example,
        // with 20 items shown and 20 more arriving, positions 20 to 39 are inserted.
        val oldSize = comicRankingAdapter.itemCount
        if (pageNo == 1) {
            comicRankingAdapter.setData(data.list)
            comicRankingAdapter.notifyDataSetChanged()
            // The background image is loaded only on a first page, from the first item's imgW, and
            // is skipped when that page is empty.
            if (comicRankingAdapter.itemCount > 0) {
                GlideUtil.loadImage(
                    mContext,
                    comicRankingAdapter.list[0]?.imgW,
                    imgBg
                )
            }
        } else {
            comicRankingAdapter.addData(data.list)
            comicRankingAdapter.notifyItemRangeInserted(oldSize, data.list.size)
        }
    }
}
