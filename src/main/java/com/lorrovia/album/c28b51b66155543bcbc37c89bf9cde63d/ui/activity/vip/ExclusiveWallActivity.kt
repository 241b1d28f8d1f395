package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.vip

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.LoadingState
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AssetListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityExclusiveWallBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip.ExclusiveWallAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.vip.ExclusiveWallViewModel

/**
 * Screen showing the user's wall assets in a vertical list. The loaded list marks which item is in
 * use. Tapping an unlocked, unused item asks the view model to switch to it, and the marks change
 * only after a successful result.
 */
class ExclusiveWallActivity : BaseActivity<ActivityExclusiveWallBinding, ExclusiveWallViewModel>() {


    private val TAG = "ExclusiveWallActivity"
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    /**
     * Created in initData. Observers use safe calls, so they do nothing while it is still null.
     */
    private var wallAdapter: ExclusiveWallAdapter? = null

    /**
     * Index of the item whose useDress is 1. It starts at 0, so until a list marks an item the
     * first index is treated as current.
     */
    private var currentPosition: Int = 0
    /**
     * Index of the tapped item waiting for the switch result. It is copied into currentPosition
     * only on success.
     */
    private var willPosition: Int = 0

    override fun getViewBinding(): ActivityExclusiveWallBinding {
        return ActivityExclusiveWallBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ExclusiveWallViewModel> {
        return ExclusiveWallViewModel::class.java
    }

    override fun initObserver() {
        // Each new list replaces the adapter data. If several items have useDress 1 the last one
        // wins, e.g. marks at 1 and 3 leave currentPosition at 3. If none is marked,
        // currentPosition keeps its previous value.
        viewModel.assetListResult.observe(this) {
            wallAdapter?.setData(it)
            it?.forEachIndexed { index, assetListData ->
                if (assetListData.useDress == 1){
                    currentPosition = index
                }
            }
            wallAdapter?.notifyDataSetChanged()
        }
        // On a false result nothing changes, and willPosition stays set until the next tap
        // overwrites it.
        viewModel.useToAssetResult.observe(this){
            if (it){
                // The old mark is cleared before the new one is set, so when both indexes are
                // equal the item still ends with useDress 1.
                wallAdapter?.dataBean?.get(currentPosition)?.useDress = 0
                wallAdapter?.dataBean?.get(willPosition)?.useDress = 1
                currentPosition = willPosition
                wallAdapter?.notifyDataSetChanged()
            }
        }
        viewModel.errorState.observe(this) { errorMessage ->
            ToastUtil.showMessage(errorMessage)
        }
        // Loading states are observed but cause no change on screen.
        viewModel.loadingState.observe(this) { loadingState ->
            when (loadingState) {
                LoadingState.Loading -> {
                }

                LoadingState.Success -> {
                }

                LoadingState.Error -> {
                }

            }
        }
    }

    override fun initData() {
        binding.topView.title.text = "专属背景墙"
        binding.topView.back.setOnClickListener { finish() }
        wallAdapter = ExclusiveWallAdapter(this)
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = manager
        binding.recyclerView.adapter = wallAdapter

        // Tapping a locked item (unlock 0) only shows a message. An item already in use, or a null
        // bean, causes nothing.
        wallAdapter?.setOnItemClickListener(object : ExclusiveWallAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, dataBean: AssetListData?) {
                if (dataBean?.unlock == 0) {
                    ToastUtil.showMessage("您还未拥有该装扮哦~")
                    return
                }
                if (dataBean?.unlock == 1 && dataBean != null) {
                    if (dataBean?.useDress == 0) {

                        // Stored before the request so the success observer knows which index to
                        // mark.
                        willPosition = position
                        viewModel.behaviorAdd(
                            BehaviorTrigger.COMIC_CHANGE_WALL_CLICK.value,
                            "other",
                            "userClick",
                            "背景墙页",
                            "选择背景墙",
                            "漫画产品-专属背景墙查看更多-点击",
                            "使用装扮-[${dataBean.assetName}]",
                            "背景墙页",
                            ""
                        )
                        viewModel.useToAsset(App.instance.userInfo.id, "1", dataBean.userAssetId.toString(), "4")
                    }
                }
            }

        })
        // Starts the first load, and the list observer fills the adapter when the result arrives.
        viewModel.assetList(App.instance.userInfo.id,"4")
    }

    /**
     * The close event is logged on every pause, not only when the screen finishes, so it can be
     * sent more than once per visit.
     */
    override fun onPause() {
        super.onPause()
        viewModel.behaviorAdd(
            BehaviorTrigger.COMIC_WALL_CLOSE.value,
            "other",
            "userClose",
            "背景墙页",
            "退出背景墙",
            "漫画产品-专属背景墙详情页-退出页面",
            "",
            "背景墙页",
            ""
        )
    }
}
