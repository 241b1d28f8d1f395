/*
 * Shows the user's novel bookshelf as a paged vertical list, loaded through NovelShelfViewModel
 * and refreshed or extended by the pull-to-refresh layout. initData builds the adapter and
 * listeners, requests the first page and shows a banner ad. initObserver feeds each
 * bookshelfListResult into the adapter, replacing the list on page 1 and appending on later pages.
 * pageNo is shared between the listeners and the observer, so it must be set before each request
 * for the observer to choose the right path. setBg then switches the empty-state image from the
 * adapter's data.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.LoadingState
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityShelfBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel.NovelshelfAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel.NovelShelfViewModel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import java.io.Serializable
import kotlin.NoWhenBranchMatchedException

class NovelBookshelfActivity : BaseActivity<ActivityShelfBinding, NovelShelfViewModel>() {
    private val TAG = "NovelBookshelfActivity"
    private val adsViewModel: AdsViewModel by lazy { App.getAdsViewModel() }
    private var novelshelfAdapter: NovelshelfAdapter? = null
    /**
     * Current 1-based page. Refresh sets it to 1 and load more increments it before requesting,
     * and the result observer reads it to choose between replacing and appending.
     */
    private var pageNo = 1
    val pageSize = 10

    override fun getViewBinding(): ActivityShelfBinding {
        return ActivityShelfBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<NovelShelfViewModel> {
        return NovelShelfViewModel::class.java
    }

    override fun initObserver() {
        viewModel.bookshelfListResult.observe(this, Observer { data->
            LogUtil.d(TAG, "bookshelfListResult: $data")
            // On page 1 the whole list is replaced, as after a pull-to-refresh, so a full data-set
            // change is notified.
            if (pageNo == 1) {
                novelshelfAdapter?.setData(data.list)
                novelshelfAdapter?.notifyDataSetChanged()
            } else {
                // The size is taken before addData, so the inserted range starts at the old end.
                val preSize = novelshelfAdapter?.itemCount ?: 0
                novelshelfAdapter?.addData(data.list)
                novelshelfAdapter?.notifyItemRangeInserted(preSize, data.list.size)
            }
            // Runs after every result, so the empty image follows the adapter's current content.
            setBg()
        })
        viewModel.errorState.observe(this, Observer { s ->
            LogUtil.d(TAG, "errorState: $s")
            ToastUtil.showMessage(s)
        })
        viewModel.loadingState.observe(this, Observer { loadingState: LoadingState? ->
            when (loadingState) {
                LoadingState.Loading -> {
                }

                LoadingState.Success -> {
                }

                LoadingState.Error -> {
                }

                // The three states take no action here, and a null value throws
                // NoWhenBranchMatchedException.
                null -> throw NoWhenBranchMatchedException()
            }
        })
    }

    override fun initData() {
        binding.title.text = "书架"
        novelshelfAdapter = NovelshelfAdapter(this)

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.recyclerView.adapter = novelshelfAdapter
        //下拉刷新
        binding.refreshLayout.setOnRefreshListener { refreshlayout: RefreshLayout ->
            pageNo = 1
            // pageNo is reset before the request, so the observer replaces the list rather than
            // appending to it.
            viewModel.bookshelfList(pageNo, pageSize)
            // finishRefresh is called as soon as bookshelfList returns, not from the observer when
            // the result arrives.
            refreshlayout.finishRefresh()
        }
        // Load more advances pageNo first, for example from 1 to 2, so page 2 with size 10 is
        // requested and its items are appended.
        binding.refreshLayout.setOnLoadMoreListener { refreshlayout: RefreshLayout ->
            pageNo++
            viewModel.bookshelfList(pageNo, pageSize)
            refreshlayout.finishLoadMore()
        }
        //点击item
        novelshelfAdapter!!.setOnItemClickListener(object : NovelshelfAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, bean: NovelData) {

                // Opens NovelDetailsActivity, passing the item's id under the key "id".
                val intent: Intent = Intent(this@NovelBookshelfActivity, NovelDetailsActivity::class.java)
                // The extra is only put when the id has a type an Intent can carry
                when (val id: Any? = bean.id) {
                    is String -> intent.putExtra("id", id)
                    is Int -> intent.putExtra("id", id)
                    is Long -> intent.putExtra("id", id)
                    is Boolean -> intent.putExtra("id", id)
                    is Float -> intent.putExtra("id", id)
                    is Double -> intent.putExtra("id", id)
                    is Bundle -> intent.putExtra("id", id)
                    is Serializable -> intent.putExtra("id", id)
                }
                // The activity is started even when no extra was put, for example when the id is
                // null or of another type.
                this@NovelBookshelfActivity.startActivity(intent)
            }
        })
        // Hides the last-refresh time in the refresh header.
        binding.classicsHeader.setEnableLastTime(false)
        // The first request uses pageNo 1, so the first result replaces the list.
        viewModel.bookshelfList(pageNo, pageSize)
        // The banner uses the NOVEL_HISTORY_BOTTOM trigger value and receives App.isNovelVip() as
        // its last argument.
        AdShowManager.showBannerAd(
            this,
            binding.bannerAdView,
            object : BannerAdStateDelegate(adsViewModel, AdTrigger.NOVEL_HISTORY_BOTTOM.value) {},
            App.isNovelVip()
        )
    }

    private fun setBg() {
        // Nothing changes while the adapter or its dataBean is null, so the image keeps its
        // previous state.
        if (novelshelfAdapter != null && novelshelfAdapter!!.dataBean != null) {
            if (novelshelfAdapter!!.dataBean.size > 0) {
                // Resource 0 clears the image when the shelf has items. Otherwise ic_empty shows
                // the empty state.
                binding.bgImg.setImageResource(0)
            } else {
                binding.bgImg.setImageResource(R.drawable.ic_empty)
            }
        }
    }
}
