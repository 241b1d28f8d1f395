/*
 * Lets the user pick which background wall asset to use from a two-column grid. initData sets up
 * the adapter and click handler and loads the list with type "4"; the list observer fills the grid
 * and finds the item in use. Clicking an unlocked item that isn't in use stores its position and
 * image and calls useToAsset. When useToAssetResult fires, the in-use flags are moved locally and
 * the image is handed to onSetWallListener.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AssetListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentWallBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip.WallAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.vip.WallViewModel

/**
 * Describe: 墙
 */
class WallFragment : BaseFragment<FragmentWallBinding, WallViewModel>() {
    private val TAG = "WallFragment"
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    /**
     * Index of the item in use, read from the list; it stays unchanged when no entry is in use,
     * and starts at 0.
     */
    private var currentPosition = 0
    /**
     * Index that the most recent accepted click asked to use.
     */
    private var willPosition = 0
    private var wallAdapter: WallAdapter? = null


    /**
     * Image of the item sent to useToAsset, held for the result observer.
     */
    private var currentWall: String? = null
    var onSetWallListener: ((String?) -> Unit)? = null

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentWallBinding {
        return FragmentWallBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<WallViewModel> = WallViewModel::class.java

    override fun initObserver() {

        viewModel.assetListResult.observe(this) {
            wallAdapter?.setData(it)
            // The last match is kept: for useDress [1, 0, 1], currentPosition becomes 2.
            it?.forEachIndexed { index, dataBean ->
                if (dataBean.useDress == 1) {
                    currentPosition = index
                }
            }

            if (wallAdapter != null) {
                wallAdapter!!.notifyDataSetChanged()
            }
        }

        viewModel.useToAssetResult.observe(this) {
            // Moves the flag within the adapter's list without refetching: with current 2 and will
            // 0, only item 0 stays marked.
            if (currentPosition >= 0) {
                wallAdapter?.dataBean?.get(currentPosition)?.useDress = 0
            }
            if (willPosition >= 0) {
                wallAdapter?.dataBean?.get(willPosition)?.useDress = 1
            }
            // The new item is the one cleared on the following switch.
            currentPosition = willPosition
            wallAdapter?.notifyDataSetChanged()

            // Passes the image saved when the item was clicked.
            onSetWallListener?.invoke(currentWall)
        }
    }

    override fun initData() {

        wallAdapter = WallAdapter(mContext)
        val layoutManager = GridLayoutManager(mContext, 2, GridLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = wallAdapter
        wallAdapter?.setOnItemClickListener(object : WallAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: AssetListData?) {
                // A locked item shows a toast and sends no request.
                if (dataBean?.unlock == 0) {
                    ToastUtil.showMessage("您还未拥有该装扮哦~")
                    return
                }
                // A null item, or one already in use, is ignored.
                if (dataBean?.unlock == 1 && dataBean.useDress == 0) {
                    willPosition = position
                    //行为打点
                    viewModel.behaviorAdd(
                        BehaviorTrigger.COMIC_VIP_CHANGE_WALL_CLICK.value,
                        behaviorModule = "other",
                        behaviorType = "userClick",
                        behaviorTarget = "会员中心",
                        behaviorTargetType = "选择背景墙",
                        contentName = "漫画产品-VIP专属随心换-使用装扮",
                        contentDetail = "使用装扮-[${dataBean.assetName}]",
                        referer = "会员页",
                        behaviorDetail = "",
                    )

                    // The final argument is the same type used for assetList.
                    viewModel.useToAsset(App.instance.userInfo.id, "1", "${dataBean.userAssetId}", "4")
                    currentWall = dataBean.img
                }
            }
        })

        // refreshData sends this same request again, which resets the grid and currentPosition.
        viewModel.assetList(App.instance.userInfo.id, "4")
    }


    /**
     * 刷新
     */
    fun refreshData() {
        viewModel.assetList(App.instance.userInfo.id, "4")
    }
}
