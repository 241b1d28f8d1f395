/*
 * Lets the user choose which medal to wear from a three-column grid. initData builds the adapter,
 * installs the click handler and requests the list. The list observer fills the adapter and
 * highlights the worn medal. A click sends a wear or clear request, and the result observer moves
 * the useDress flag and reports the new image through onSetAvatarListener. The adapter puts a
 * "none" placeholder first, so adapter positions are data indices plus one, while willPosition and
 * currentPosition hold data indices.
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
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AssetListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentAvatarBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.mine.SetAvatarAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.ChangeDecorationViewModel

//设置头像框碎片
class SetAvatarFragment : BaseFragment<FragmentAvatarBinding, ChangeDecorationViewModel>() {

    private val TAG: String = "SetAvatarFragment"
    private var avatarAdapter: SetAvatarAdapter? = null //头像框的列表
    /**
     * Set on click before the request is sent and applied only when the result arrives; -1 means
     * the frame is being cleared.
     */
    private var willPosition: Int = 0 //要设置成头像框的列表位置
    private var currentPosition: Int = -1 //当前登录用户使用的头像框（-1：未佩戴）
    /**
     * Passed to onSetAvatarListener after a confirmed change; it is an empty string after clearing
     * and the item's img otherwise.
     */
    private var currentAvatar: String? = null  //当前登录用户使用的头像框

    private val adsViewModel: AdsViewModel by lazy { App.getAdsViewModel() } //广告数据模型
    /**
     * Invoked only after a successful result whose selection differs from the current one.
     */
    var onSetAvatarListener: ((String?) -> Unit)? = null

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentAvatarBinding {
        return FragmentAvatarBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<ChangeDecorationViewModel> {
        return ChangeDecorationViewModel::class.java
    }

    override fun initObserver() {
        viewModel.assetListResult.observe(this) { assetInfo ->
            avatarAdapter?.setData(assetInfo) //展示头像框
            // If several entries have useDress 1, the last one wins. For example, a frame worn at
            // data index 2 highlights adapter position 3.
            assetInfo?.forEachIndexed { index, assetListData ->
                if (assetListData.useDress == 1) {
                    currentPosition = index
                    if (avatarAdapter != null) {
                        avatarAdapter!!.setPage(currentPosition + 1)
                    }
                }
            }
            avatarAdapter?.notifyDataSetChanged()
        }

        viewModel.useToAssetResult.observe(this) {//设置头像框的回调响应
            // Ignores failed results and no-op changes, such as clearing while nothing is worn (-1
            // equals -1), so the listener does not fire for them.
            if (it && willPosition != currentPosition) {
                LogUtil.d(TAG, "willPosition: $willPosition, currentPosition: $currentPosition")
                // Updates the worn flags locally instead of reloading the list. For example, with
                // currentPosition 2 and willPosition 4, index 2 is cleared and index 4 is marked.
                if (currentPosition >= 0) {
                    avatarAdapter?.dataBean?.get(currentPosition)?.useDress = 0
                }
                if (willPosition >= 0) {
                    avatarAdapter?.dataBean?.get(willPosition)?.useDress = 1
                }
                currentPosition = willPosition
                avatarAdapter?.notifyDataSetChanged()
                onSetAvatarListener?.invoke(currentAvatar)
            }

        }
    }

    override fun initData() {
        avatarAdapter = SetAvatarAdapter(mContext)
        //网格布局，每行放置3个
        val manager: LinearLayoutManager = GridLayoutManager(mContext, 3, RecyclerView.VERTICAL, false)
        binding.recyclerView.layoutManager = manager
        binding.recyclerView.adapter = avatarAdapter

        //设置点击监听
        avatarAdapter?.setOnItemClickListener(object :SetAvatarAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int, dataBean: AssetListData?) {

                if(position == 0){
                    // The highlight moves before the server answers; a failed result leaves the
                    // useDress flags and currentPosition untouched.
                    avatarAdapter?.setPage(position)
                    willPosition = -1
                    //第一项：清除当前头像框
                    viewModel.useToAsset(App.getInstance().userInfo.id, "0", "0", "3")
                    currentAvatar = ""
                }else if(dataBean?.unlock == 1 && dataBean?.useDress == 0){//被罩住的不让点击
                    avatarAdapter?.setPage(position)
                    // Converts the adapter position to a data index: a tap at position 5 gives
                    // willPosition 4.
                    willPosition = position-1
                    viewModel.behaviorAdd(
                        BehaviorTrigger.COMIC_CHANGE_HEAD_IMG_CLICK.value,
                        "other",
                        "userClick", "装扮页", "选择头像框",
                        "漫画产品-专属头像框查看更多-点击", "[" + dataBean?.assetName + "]",
                        "装扮页", ""
                    )
                    // Uses the same "3" type argument as the list request at the end of initData.
                    viewModel.useToAsset(App.getInstance().userInfo.id, "1", "${dataBean?.userAssetId}", "3")
                    currentAvatar = dataBean?.img
                }else if(dataBean?.unlock == 0){
                    ToastUtil.showMessage("您还未拥有该装扮哦~")
                }
            }
        })

        // The reply arrives through assetListResult, which initObserver handles.
        viewModel.assetList(App.getInstance().userInfo.id, "3")
    }
}
