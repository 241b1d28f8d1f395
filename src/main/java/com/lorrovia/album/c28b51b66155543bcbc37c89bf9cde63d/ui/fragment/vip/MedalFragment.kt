/*
 * Lets the user pick which nameplate asset to wear from a three-column grid. initData wires the
 * adapter and click handler and requests the list with type "2"; the list observer fills the grid
 * and finds the worn item. A click on an unlocked item that isn't worn records its position and
 * image and calls useToAsset. When useToAssetResult fires, the worn flags are swapped locally and
 * the image goes to onSetMedalListener.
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
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentMedalBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip.MedalAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.vip.MedalViewModel

/**
 * Describe: 铭牌
 */
class MedalFragment : BaseFragment<FragmentMedalBinding, MedalViewModel>() {

    private val TAG = "MedalFragment"
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }
    /**
     * Index of the worn item, taken from the list; if no entry is worn it keeps its old value,
     * starting at 0.
     */
    private var currentPosition = 0
    /**
     * Index that the last accepted click asked to wear.
     */
    private var willPosition = 0
    private var medalAdapter: MedalAdapter? = null


    /**
     * Image of the item sent to useToAsset, kept for the result observer.
     */
    private var currentMedal: String? = null
    var onSetMedalListener: ((String?) -> Unit)? = null

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentMedalBinding {
        return FragmentMedalBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<MedalViewModel> = MedalViewModel::class.java

    override fun initObserver() {

        viewModel.assetListResult.observe(this) {
            medalAdapter?.setData(it)
            // Last match wins: for useDress [0, 1, 0, 1], currentPosition becomes 3.
            it?.forEachIndexed { index, dataBean ->
                if (dataBean.useDress == 1) {
                    currentPosition = index
                }
            }

            if (medalAdapter != null) {
                medalAdapter!!.notifyDataSetChanged()
            }
        }

        viewModel.useToAssetResult.observe(this) {
            // Swaps the flags in the adapter's list instead of refetching: with current 0 and will
            // 4, only item 4 stays marked.
            if (currentPosition >= 0) {
                medalAdapter?.dataBean?.get(currentPosition)?.useDress = 0
            }
            if (willPosition >= 0) {
                medalAdapter?.dataBean?.get(willPosition)?.useDress = 1
            }
            // The new item is the one cleared on the next switch.
            currentPosition = willPosition
            medalAdapter?.notifyDataSetChanged()

            // Receives the image stored at click time.
            onSetMedalListener?.invoke(currentMedal)
        }
    }

    override fun initData() {

        medalAdapter = MedalAdapter(mContext)
        val layoutManager = GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = medalAdapter
        medalAdapter?.setOnItemClickListener(object : MedalAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: AssetListData?) {
                // Locked items get a toast and no request.
                if (dataBean?.unlock == 0) {
                    ToastUtil.showMessage("您还未拥有该装扮哦~")
                    return
                }
                // A null item, or the one already worn, does nothing.
                if (dataBean?.unlock == 1 && dataBean.useDress == 0) {
                    willPosition = position
                    //行为打点
                    viewModel.behaviorAdd(
                        BehaviorTrigger.COMIC_VIP_CHANGE_NAMEPLATE_CLICK.value,
                        behaviorModule = "other",
                        behaviorType = "userClick",
                        behaviorTarget = "会员中心",
                        behaviorTargetType = "选择铭牌",
                        contentName = "漫画产品-VIP专属随心换-专属铭牌",
                        contentDetail = "[${dataBean.assetName}]",
                        referer = "会员页",
                        behaviorDetail = "",
                    )

                    // The last argument matches the type given to assetList.
                    viewModel.useToAsset(App.instance.userInfo.id, "1", "${dataBean.userAssetId}", "2")
                    currentMedal = dataBean.img
                }
            }
        })

        // refreshData repeats this request, which rebuilds the grid and currentPosition.
        viewModel.assetList(App.instance.userInfo.id, "2")
    }


    /**
     * 刷新
     */
    fun refreshData() {
        viewModel.assetList(App.instance.userInfo.id, "2")
    }
}
