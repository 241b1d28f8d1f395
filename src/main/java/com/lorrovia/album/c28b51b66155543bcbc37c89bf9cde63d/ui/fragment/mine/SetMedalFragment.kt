/*
 * Lets the user choose a medal in a three-column grid. It uses the same flow as the avatar frame
 * screen but passes "2" as the asset type. initData sets up the adapter and click handling and
 * loads the list. assetListResult fills and highlights the list. useToAssetResult applies a
 * confirmed change to the cached items and reports the image through onSetMedalListener. The
 * adapter puts a clear option first, so willPosition and currentPosition are adapter positions
 * minus one.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.mine

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AssetListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentMedalBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.mine.SetMedalAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.ChangeDecorationViewModel

//设置徽章页面
class SetMedalFragment : BaseFragment<FragmentMedalBinding, ChangeDecorationViewModel>() {

    private val TAG: String = "MedalFragment"
    private var medalAdapter: SetMedalAdapter? = null
    /**
     * Pending data index set by a click; -1 stands for removing the medal.
     */
    private var willPosition: Int = 0
    private var currentPosition: Int = -1 // -1: none worn
    /**
     * Image reported after a confirmed change; it is an empty string when the medal was removed.
     */
    private var currentMedal: String? = null

    /**
     * Receives currentMedal only when the server accepts a change to a different selection.
     */
    var onSetMedalListener: ((String?) -> Unit)? = null

    private val adsViewModel: AdsViewModel by lazy { App.getAdsViewModel() }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentMedalBinding {
        return FragmentMedalBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<ChangeDecorationViewModel> {
        return ChangeDecorationViewModel::class.java
    }

    override fun initObserver() {
        viewModel.assetListResult.observe(this) { assetInfo ->
            medalAdapter?.setData(assetInfo) //设置徽章列表
            // Scans every entry, so a later entry with useDress 1 overrides an earlier one.
            assetInfo?.forEachIndexed { index, assetListData ->
                if (assetListData.useDress == 1) {  //找到佩戴的徽章对应的位置等
                    // For example, a medal worn at index 0 is highlighted at adapter position 1.
                    currentPosition = index     //列表首项占位，适配器中的位置要+1
                    if (medalAdapter != null) {
                        medalAdapter!!.setPage(currentPosition + 1)
                    }
                }
            }
            medalAdapter?.notifyDataSetChanged() //设置完成通知数据改变
        }

        viewModel.useToAssetResult.observe(this) { //徽章设置结果
            if (it && willPosition != currentPosition) { // 设置成功，且选中位置与当前位置不同
                // Skipped when nothing was worn; otherwise the previous entry's flag is reset so
                // that only one entry stays marked.
                if (currentPosition >= 0) {
                    medalAdapter?.dataBean?.get(currentPosition)?.useDress = 0
                }
                if (willPosition >= 0) {
                    medalAdapter?.dataBean?.get(willPosition)?.useDress = 1
                }
                currentPosition = willPosition
                medalAdapter?.notifyDataSetChanged()
                // currentMedal was set at click time, so a quick second click before the first
                // result can change which image is reported.
                onSetMedalListener?.invoke(currentMedal)
            }
        }
    }

    override fun initData() {
        medalAdapter = SetMedalAdapter(mContext)
        val manager: LinearLayoutManager = GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = manager
        binding.recyclerView.adapter = medalAdapter

        //设置选中设置点击事件监听
        medalAdapter?.setOnItemClickListener(object :SetMedalAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int, dataBean: AssetListData?) {
                if(position == 0){
                    // Highlights the placeholder at once; the flags change only if the clear
                    // request succeeds.
                    medalAdapter?.setPage(position)
                    willPosition = -1
                    //第一项：清除当前徽章
                    viewModel.useToAsset(App.getInstance().userInfo.id, "0", "0", "2")
                    currentMedal = ""
                }else if(dataBean?.unlock == 1 && dataBean?.useDress == 0){//被置灰的不让操作
                    medalAdapter?.setPage(position)
                    // Adapter position 3 maps to data index 2.
                    willPosition = position-1
                    //上报点击行为
                    viewModel.behaviorAdd(
                        BehaviorTrigger.COMIC_CHANGE_NAMEPLATE_CLICK.value,
                        "other",
                        "userClick", "装扮页", "选择铭牌",
                        "漫画产品-专属铭牌框查看更多-点击", "[" + dataBean?.assetName + "]",
                        "装扮页", ""
                    )
                    // The "1" call wears the asset identified by userAssetId. The clear branch
                    // above passes "0" for both values.
                    viewModel.useToAsset(App.getInstance().userInfo.id, "1", "${dataBean?.userAssetId}", "2")
                    currentMedal = dataBean?.img
                }else if(dataBean?.unlock == 0){
                    ToastUtil.showMessage("您还未拥有该装扮哦~")
                }
            }
        })

        viewModel.assetList(App.getInstance().userInfo.id, "2")  //获取徽章列表数据
    }
}
