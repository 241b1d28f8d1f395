/*
 * Shows the user's comic shelf as a three-column grid, loaded one page at a time through
 * ComicBookshelfViewModel, and opens a comic's details screen when an item is tapped. initData
 * builds the adapter and grid, wires pull-to-refresh and load-more to reset or advance pageNo,
 * requests the first page, and asks AdShowManager for native and banner ads. initObserver handles
 * the view model's results. A shelf page either replaces or extends the adapter data depending on
 * pageNo, and a details result becomes intent extras. pageNo is the state shared between the
 * listeners and the observer, so it is changed before each request.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.LoadingState
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicBookshelfItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityCollectBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicDetailsActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.mine.BookshelfAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.ComicBookshelfViewModel
import java.io.Serializable

class ComicBookshelfActivity : BaseActivity<ActivityCollectBinding,ComicBookshelfViewModel>(), View.OnClickListener {
    private val TAG: String = "ComicBookshelfActivity"

    /**
     * Created in initData. The observers use safe calls, so a result that arrives while this is
     * null is dropped.
     */
    private var bookshelfAdapter: BookshelfAdapter? =null
    /**
     * This is 1-based. The shelf observer reads it when a result arrives. For example, after two
     * load-mores it is 3, so the third page is appended rather than replacing the list.
     */
    var pageNo = 1
    val pageSize = 10
    // 广告相关
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(): ActivityCollectBinding {
        return ActivityCollectBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ComicBookshelfViewModel> {
        return ComicBookshelfViewModel::class.java
    }

    override fun initObserver() {
        viewModel.comicBookshelfResult.observe( this, Observer { data->
            LogUtil.d(TAG,"comicBookshelfResult: "+data)
            // The first page replaces whatever the adapter held, so a refresh discards earlier
            // pages instead of appending to them.
            if (pageNo==1){
                bookshelfAdapter?.setData(data!!)
                bookshelfAdapter?.notifyDataSetChanged()
                // The empty-state image depends only on the list size. If dataBean or its list is
                // null, the background is left as it was.
                bookshelfAdapter?.dataBean?.list?.let { list ->
                    if (list.size>0){
                        // Passing resource 0 clears the image, so the empty picture is hidden once
                        // the shelf has items.
                        binding.bgImg.setImageResource(0)
                    }else{
                        binding.bgImg.setImageResource(R.drawable.ic_empty)
                    }
                }
            }else{
                // Pages after the first are appended to the existing data.
                bookshelfAdapter?.addData(data!!)
                bookshelfAdapter?.notifyDataSetChanged()
            }

        })

        // Fires after an item tap asks the view model for that comic's details, and turns the
        // answer into a launch of ComicDetailsActivity.
        viewModel.comicDetailsResult.observe( this, Observer { data ->
            LogUtil.d(TAG,"comicDetailsResult: "+data)
            // If comicInfo or its id is null, the "id" entry is null and the loop below skips it.
            val pairs = arrayOf<Pair<String, Any?>>("id" to data.comicInfo?.id, "clickSource" to "书架", "source" to "收藏")
            val intent = Intent(this, ComicDetailsActivity::class.java)
            // 按值类型写入 extras，null 与不支持的类型被跳过
            for ((key, value) in pairs) {
                // The String branch comes before Serializable, so string values use the String
                // overload of putExtra.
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
        })


        viewModel.errorState.observe( this, Observer {  })
        viewModel.loadingState.observe( this, Observer {state->
            when (state) {
                LoadingState.Loading -> {

                }

                LoadingState.Success -> {
                }

                LoadingState.Error -> {
                }
            }
        })
    }

    override fun initData() {
        binding.title.setText("观看历史")
        binding.edit.visibility = View.INVISIBLE

        bookshelfAdapter = BookshelfAdapter(this)
        // Three columns, scrolled vertically. With pageSize 10, a full page fills three rows plus
        // one item.
        val manager = GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false)
        binding.recyclerView.layoutManager = manager
        binding.recyclerView.adapter = bookshelfAdapter
        // Resetting pageNo to 1 before the request makes the observer replace the list instead of
        // appending to it.
        binding.refreshLayout.setOnRefreshListener { refreshlayout ->
            pageNo =1
            viewModel.getComicFindComicShelf(pageNo, pageSize)
            // The refresh indicator is closed as soon as the request is issued, not when its
            // result arrives.
            refreshlayout.finishRefresh() //传入false表示刷新失败
        }
        binding.refreshLayout.setOnLoadMoreListener { refreshlayout ->
            pageNo +=1
            viewModel.getComicFindComicShelf(pageNo, pageSize)
            refreshlayout.finishLoadMore() //传入false表示加载失败
        }

        binding.back.setOnClickListener {
            finish()
        }
        bookshelfAdapter?.setOnItemClickListener(object:BookshelfAdapter.OnItemClickListener{
            override fun onItemClick(view: View,  position: Int, bean: ComicBookshelfItem?) {
                // An item with no id falls back to "0".
                viewModel.getComicUserClicksOnComic(bean?.id?:"0","书架")
            }
        })


        // The first load uses pageNo 1, so its result replaces the adapter's data and sets the
        // empty-state image.
        viewModel.getComicFindComicShelf(pageNo, pageSize)

        // 显示原生广告
        AdShowManager.showNativeAd(
            this,
            binding.nativeAdView,
            object : NativeAdStateDelegate(adsViewModel, AdTrigger.COMIC_HISTORY_NATIVE.value) {},
            isVip = App.isComicVip()
        )

        // 显示Banner广告
        AdShowManager.showBannerAd(
            this,
            binding.bannerAdView,
            object : BannerAdStateDelegate(adsViewModel, AdTrigger.COMIC_HISTORY_BOTTOM.value) {},
            isVip = App.isComicVip()
        )
    }


    override fun onClick(v: View) {
    }

}
