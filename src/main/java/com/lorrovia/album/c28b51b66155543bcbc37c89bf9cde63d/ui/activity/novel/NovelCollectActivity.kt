/*
 * Shows the user's favorite novels in a paged three-column grid and recommended novels in a
 * two-column grid, with an edit mode for selecting and deleting favorites. initData wires the
 * adapters, buttons and pull-to-refresh paging, requests page 1 and the recommendations, and asks
 * for a native ad. initObserver feeds each view model result back into the matching adapter and
 * refreshes the empty-state background. pageNo is shared between the paging listeners and the
 * favorites observer, and position tells the delete observer whether to remove every selected item
 * or one index.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.LoadingState
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityCollectBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog.TipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel.NovelCollectAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel.NovelLikeAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel.CollectViewModel

class NovelCollectActivity : BaseActivity<ActivityCollectBinding, CollectViewModel>() {

    private val TAG = "NovelCollectActivity"

    var collectAdapter: NovelCollectAdapter? = null

    /**
     * Starts at 1, is reset to 1 by refresh and is incremented by load-more. The favorites
     * observer reads its current value when a result arrives to choose between replacing and
     * appending.
     */
    private var pageNo = 1
    val pageSize = 10

    var novelLikeAdapter : NovelLikeAdapter? = null

    /**
     * Edit-mode flag, toggled by the edit button and pushed into collectAdapter so items can show
     * selection.
     */
    private var isSelect = false

    override fun getViewBinding(): ActivityCollectBinding {
        return ActivityCollectBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<CollectViewModel> {
        return CollectViewModel::class.java
    }

    override fun initData() {
        binding.title.text = "我的收藏"
        binding.back.setOnClickListener { finish() }

        collectAdapter = NovelCollectAdapter(this)
        val layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = collectAdapter


        novelLikeAdapter = NovelLikeAdapter(this)
        val likeLayoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        binding.likeRecyclerView.layoutManager = likeLayoutManager
        binding.likeRecyclerView.adapter = novelLikeAdapter

        // Switching mode also shows or hides the delete/select-all menu. A full redraw follows
        // because every visible item changes appearance.
        binding.edit.setOnClickListener {
            if(isSelect){
                isSelect = false
                binding.menu.visibility = View.GONE
                binding.edit.text = "编辑"
            }else{
                isSelect = true
                binding.menu.visibility = View.VISIBLE
                binding.edit.text = "完成"
            }

            collectAdapter?.setSelect(isSelect)
            collectAdapter?.notifyDataSetChanged()


        }

        // isAll lives in the listener object, so it persists between clicks. No selection forces
        // select-all, and a full selection forces clear-all. A partial selection keeps the last
        // choice. For example, after selecting all 3 items and unticking one (2 of 3), isAll is
        // still true, so the next click clears all.
        binding.all.setOnClickListener(object : View.OnClickListener{
            var isAll : Boolean = false
            override fun onClick(v : View?){
                var count = 0
                for (i in 0 until collectAdapter!!.dataBean!!.size) {
                    if(collectAdapter?.dataBean?.get(i)!!.select){
                        count++
                    }
                }

                if(count == 0){
                    isAll = false
                }else if(count == collectAdapter?.dataBean?.size){
                    isAll = true
                }

                if (isAll) {
                    isAll = false
                    for (i in 0 until collectAdapter!!.dataBean!!.size) {
                        collectAdapter?.dataBean?.get(i)!!.select = false
                    }
                } else {
                    isAll = true
                    for (i in 0 until collectAdapter!!.dataBean!!.size) {
                        collectAdapter?.dataBean?.get(i)!!.select = true
                    }
                }

                collectAdapter?.notifyDataSetChanged()
            }
        })

        binding.delete.setOnClickListener {
            showDialog()
        }

        // finishRefresh and finishLoadMore run right after the request is sent, not when data
        // arrives.
        binding.refreshLayout.setOnRefreshListener { refreshLayout ->
            pageNo = 1
            viewModel.bookFavoriteList(pageNo, pageSize)
            refreshLayout.finishRefresh()
        }
        // The larger pageNo makes the observer append the result instead of replacing the list.
        binding.refreshLayout.setOnLoadMoreListener { refreshLayout ->
            pageNo++
            viewModel.bookFavoriteList(pageNo, pageSize)
            refreshLayout.finishLoadMore()
        }

        // Both grids open the same details screen and pass the novel id as the "id" extra.
        collectAdapter!!.setOnItemClickListener(object : NovelCollectAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int, bean: NovelData) {
                startActivity(Intent(this@NovelCollectActivity,NovelDetailsActivity::class.java).putExtra("id",bean.id))
            }
        })

        novelLikeAdapter!!.setOnItemClickListener(object : NovelLikeAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int, bean: NovelData) {
                startActivity(Intent(this@NovelCollectActivity,NovelDetailsActivity::class.java).putExtra("id",bean.id))
            }
        })

        //不显示上次更新时间
        binding.classicsHeader.setEnableLastTime(false)

        // Initial load: first page of favorites plus the recommendation list.
        viewModel.bookFavoriteList(pageNo, pageSize)
        viewModel.bookLovely()

        // The delegate ties this ad slot to adsViewModel and the NOVEL_COLLECT_NATIVE trigger
        // value, and App.isNovelVip() is passed along with it.
        AdShowManager.showNativeAd(
            this,
            binding.nativeAdView,
            object : NativeAdStateDelegate(adsViewModel, AdTrigger.NOVEL_COLLECT_NATIVE.value) {},
            App.isNovelVip()
        )
    }

    /**
     * Lazy, so App.adsViewModel is first read when initData builds the ad delegate.
     */
    private val adsViewModel by lazy { App.adsViewModel }

    override fun initObserver() {
        viewModel.bookFavoriteListResult.observe(this) {
            LogUtil.d(TAG, "bookFavoriteListResult: $it")
            // Page 1 replaces everything. Later pages notify only the new range. For example, with
            // 10 items shown and a page of 4, the insert is at 10 with count 4.
            if(pageNo == 1){
                collectAdapter?.setData(it.list)
                collectAdapter?.notifyDataSetChanged()
            }else{
                collectAdapter?.apply {
                    // The appended page is inserted at the old end of the list.
                    val preSize = itemCount
                    addData(it.list)
                    this.notifyItemRangeInserted(preSize, it.list.size)
                }
            }

            setBg()
        }

        viewModel.bookLovelyResult.observe(this){
            LogUtil.d(TAG, "bookLovelyResult: $it")

            novelLikeAdapter?.setData(it)
            novelLikeAdapter?.notifyDataSetChanged()
        }

        viewModel.bookDeleteFavoriteResult.observe(this){
            LogUtil.d(TAG, "bookDeleteFavoriteResult: $it")

            // The delete result is compared as the string "true". Any other value leaves the list
            // untouched.
            if(it == "true"){
                // -1 means a bulk delete of selected items. After a removal the index steps back,
                // so the item shifted into slot i is also checked. For example, in [A*, B*, C] A
                // is removed, i returns to 0, B is removed, and then C is kept.
                if(position == -1){
                    var i = 0
                    while (i < collectAdapter!!.dataBean!!.size){
                        val data = collectAdapter?.dataBean?.get(i)!!
                        if(data.select){
                            collectAdapter?.dataBean?.remove(data)
                            i--
                        }
                        i++
                    }
                    collectAdapter!!.notifyDataSetChanged()
                }else{
                    // Single-index path: removes one item and animates only that slot.
                    collectAdapter?.dataBean?.removeAt(position)
                    collectAdapter?.notifyItemRemoved(position)
                }
                // Rechecked because a delete may empty the list.
                setBg()
            }

        }

        viewModel.errorState.observe(this) {
            LogUtil.d(TAG, "errorState: $it")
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
     * Shows the empty drawable only when the list has no items. It returns without change when the
     * adapter or its list is null.
     */
    private fun setBg(){
        val dataBean = collectAdapter?.dataBean ?: return
        if(dataBean.size > 0){
            binding.bgImg.setImageResource(0)
        }else{
            binding.bgImg.setImageResource(R.drawable.ic_empty)
        }
    }

    //删除操作
    var position = -1
    /**
     * Asks for confirmation before deleting. Cancel does nothing.
     */
    private fun showDialog() {
        val dialog = TipDialog(this, "警告", "是否删除收藏")
        dialog.setTipListener(object : TipDialog.TipListener {
            override fun sure() {
                // Collects the ids of selected items. ArrayList.toString sends them as one string
                // such as "[a1, b2]". position is set to -1 first so the observer removes by
                // selection.
                val ids = arrayListOf<String>()
                for (i in 0 until collectAdapter!!.dataBean!!.size) {
                    val data = collectAdapter!!.dataBean!![i]
                    if (data.select) {
                        ids.add(data.id)
                    }
                }
                position = -1
                viewModel.bookDeleteFavorite(ids.toString())
            }

            override fun close() {}
        })
        dialog.show()
    }

}
