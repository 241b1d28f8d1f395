/*
 * Lists VIP gift entitlements in a two-column grid and lets the user claim those that are ready.
 * initData builds the adapter, wires taps and loads the list. A tap on an item with drawStatus 1
 * logs a behavior event and requests the claim. When drawEquitiesResult reports true, the list is
 * reloaded and onGiftDrawnListener tells the host.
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
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.EquitiesListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentGiftBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip.GiftAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.vip.GiftViewModel

//礼包
class GiftFragment : BaseFragment<FragmentGiftBinding, GiftViewModel>() {
    private val TAG = "GiftFragment"
    private var giftAdapter: GiftAdapter? = null
    var onGiftDrawnListener: (() -> Unit)? = null
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }
    /**
     * pageNo and pageSize are never changed here, so every load asks for page 1 with six items.
     */
    private var pageNo = 1
    private var pageSize = 6
    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentGiftBinding {
        return FragmentGiftBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<GiftViewModel> {
        return GiftViewModel::class.java
    }

    override fun initObserver() {
        // Replaces the adapter's data with each result and redraws the whole grid.
        viewModel.equitiesListResult.observe(this) {
            giftAdapter?.setData(it)
            giftAdapter?.notifyDataSetChanged()
        }
        viewModel.drawEquitiesResult.observe(this) {
            // A false result leaves the list and the host untouched; on success the list is
            // fetched again so the grid shows the updated items.
            if (it) {
                viewModel.equitiesList(pageNo, pageSize)
                onGiftDrawnListener?.invoke()
            }
        }

    }

    override fun initData() {
        giftAdapter = GiftAdapter(mContext)
        binding.recyclerView.layoutManager = GridLayoutManager(mContext, 2, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = giftAdapter
        giftAdapter?.setOnItemClickListener(object : GiftAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: EquitiesListData?) {
                // drawStatus 0 only shows a toast; a null item or any status other than 0 or 1 is
                // ignored.
                if (dataBean != null && dataBean.drawStatus == 0) {
                    ToastUtil.showMessage("您还无法领取当前权益哦~")
                    return
                }
                if (dataBean != null && dataBean.drawStatus == 1) {
                    viewModel.behaviorAdd(
                        BehaviorTrigger.COMIC_VIP_CHANGE_GIFT_CLICK.value,
                        "other",
                        "userClick",
                        "会员中心",
                        "选择礼物",
                        "漫画产品-VIP专属随心换-专属礼包",
                        "[${dataBean?.equityName}]",
                        "会员页",
                        ""
                    )
                    // The id is sent as a string; the claim outcome arrives through
                    // drawEquitiesResult, not here.
                    viewModel.drawEquities(dataBean.id.toString())
                }
            }
        })
        viewModel.equitiesList(pageNo, pageSize)
    }

    /**
     * Public hook for the host to reload the same first page.
     */
    fun refreshData() {
        viewModel.equitiesList(pageNo, pageSize)
    }
}
