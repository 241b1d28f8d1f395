/*
 * Shows the user's avatar frames in a three-column grid and lets the user switch which one is
 * worn. initData builds the adapter, wires taps and requests the list. The assetListResult
 * observer fills the adapter and records the worn index. A tap on an owned, unworn item stores its
 * index in willPosition and asks the view model to wear it. When useToAssetResult emits, the
 * observer moves the worn flag to willPosition and passes the chosen image to onSetAvatarListener,
 * so the tap must come before that result.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AssetListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentAvatarBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip.AvatarAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.vip.AvatarViewModel

//头像
class AvatarFragment : BaseFragment<FragmentAvatarBinding, AvatarViewModel>() {
    private val TAG = "WallFragment"
    private var avatarAdapter: AvatarAdapter? = null
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }
    /**
     * Index of the item flagged as worn; it starts at 0 and keeps its old value if a reloaded list
     * has no worn item.
     */
    private var currentPosition = 0
    /**
     * Index of the last tapped item waiting for the wear request; it becomes currentPosition once
     * useToAssetResult emits.
     */
    private var willPosition = 0
    private var currentAvatar: String? = null

    //展示佩戴的头像框
    var onSetAvatarListener: ((String?) -> Unit)? = null
    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentAvatarBinding {
        return FragmentAvatarBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<AvatarViewModel> {
        return AvatarViewModel::class.java
    }

    override fun initObserver() {
        viewModel.assetListResult.observe(this) {
            avatarAdapter?.setData(it)

            // Scans every item, so if more than one has useDress 1 the last index wins; e.g. flags
            // at 1 and 4 leave currentPosition at 4.
            it?.forEachIndexed { index, dataBean ->
                if (dataBean.useDress != null && dataBean.useDress == 1) {
                    currentPosition = index
                }
            }
            avatarAdapter?.notifyDataSetChanged()
        }
        // Runs on any emission without reading the emitted value, and edits the adapter's list in
        // place instead of reloading it.
        viewModel.useToAssetResult.observe(this) {
            if (currentPosition >= 0) {
                avatarAdapter?.dataBean?.get(currentPosition)?.useDress = 0
            }
            if (willPosition >= 0) {
                avatarAdapter?.dataBean?.get(willPosition)?.useDress = 1
            }
            // E.g. worn item at 2, tap on 5: item 2 gets useDress 0, item 5 gets 1, and
            // currentPosition becomes 5 for the next switch.
            currentPosition = willPosition
            avatarAdapter?.notifyDataSetChanged()
            // Passes the img of the item tapped last, stored in currentAvatar.
            onSetAvatarListener?.invoke(currentAvatar)
        }

    }

    override fun initData() {
        avatarAdapter = AvatarAdapter(mContext)
        binding.recyclerView.layoutManager = GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = avatarAdapter
        avatarAdapter?.setOnItemClickListener(object :AvatarAdapter.OnItemClickListener{
            override fun onItemClick(view: View, position: Int, dataBean: AssetListData?) {
                // Locked items (unlock 0) only show a toast; items whose unlock is null or another
                // value fall through both checks and do nothing.
                if (dataBean?.unlock != null && dataBean.unlock == 0) {
                    ToastUtil.showMessage("您还未拥有该装扮哦~")

                    return
                }
                if (dataBean?.unlock != null && dataBean.unlock == 1) {
                    // Tapping the item already worn, or one with a null useDress, sends no
                    // request.
                    if (dataBean.useDress != null && dataBean.useDress == 0) {
                        willPosition = position
                        viewModel.behaviorAdd(
                            BehaviorTrigger.COMIC_VIP_CHANGE_HEAD_IMG_CLICK.value,
                            "other",
                            "userClick",
                            "会员中心",
                            "选择头像框",
                            "漫画产品-VIP专属随心换-专属头像",
                            "[${dataBean?.assetName}]",
                            "会员页",
                            ""
                        )
                        viewModel.useToAsset(
                            App.instance.userInfo.id,
                            "1",
                            dataBean.userAssetId.toString(),
                            "3"
                        )
                        currentAvatar  = dataBean?.img
                    }
                }
            }
        })
        // Same request as refreshData, which the host can call to reload the grid.
        viewModel.assetList(App.instance.userInfo.id,"3")
    }

    fun refreshData() {
        viewModel.assetList(App.instance.userInfo.id,"3")
    }
}
