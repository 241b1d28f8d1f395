/*
 * Shows a paged three-column grid of private-zone comics, asking the view model for pages and
 * replacing or appending adapter items as results arrive. The content type sent with each request
 * follows the current user's gender, and onResume reloads from page one when that gender has
 * changed. Refresh and load-more set pageNo before calling loadPage, and the observer reads pageNo
 * to choose between replace and append, so pageNo must be updated before each request. Both the
 * top-bar back button and system back go through handleExit, which finishes directly for VIP users
 * and otherwise shows a retention dialog.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityPrivateZoneComicBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.PrivateZoneComicAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.PrivateZoneExitDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic.PrivateZoneComicViewModel

import java.io.Serializable

class PrivateZoneComicActivity : BaseActivity<ActivityPrivateZoneComicBinding, PrivateZoneComicViewModel>(),
    View.OnClickListener {

    private val TAG = "PrivateZoneComicActivity"

    /**
     * One-based page index; the value 1 means the next result replaces the list instead of being
     * appended.
     */
    private var pageNo: Int = 1
    /**
     * Also the end-of-data threshold: a returned page with fewer items, for example 7, marks the
     * footer as having no more data.
     */
    private var pageSize: Int = 10

    /**
     * These three filters are sent unchanged with every request; nothing in this class changes
     * them.
     */
    private var serialize: String = "全部"
    private var sort: String = "new"
    private var classId: Int = 0

    /** 按当前用户性别锁定 types，onResume 检测到性别变化时联动更新 */
    private var types: String = if (App.instance.userInfo.gender == "男") "韩漫" else "耽美"

    /** 记录上次感知到的性别，用于检测切换 */
    private var currentGender: String = App.instance.userInfo.gender ?: ""

    private lateinit var adapter: PrivateZoneComicAdapter

    override fun getViewBinding() = ActivityPrivateZoneComicBinding.inflate(layoutInflater)

    override fun getViewModelClass() = PrivateZoneComicViewModel::class.java

    override fun initObserver() {
        super.initObserver()
        viewModel.comicPageResult.observe(this) { result ->
            LogUtil.d(TAG, "comicPageResult size: ${result.list.size}")
            // Taken before addData so the inserted range starts at the old end, e.g. 10 existing
            // plus 10 new notifies an insert at position 10 of 10 items.
            val currentSize = adapter.list.size
            val newList = result.list.toMutableList()
            // Applies to page one too, so an empty first page also disables load-more.
            if (result.list.size < pageSize) {
                binding.classicsFooter.setNoMoreData(true)
            }
            // pageNo is read when the result arrives, not when the request was made.
            if (pageNo == 1) {
                adapter.setData(newList)
                adapter.notifyDataSetChanged()
            } else {
                adapter.addData(newList)
                adapter.notifyItemRangeInserted(currentSize, newList.size)
            }
        }
    }

    override fun initData() {
        super.initData()
        binding.topView.title.text = "私密专区"
        // 按当前性别锁定主题：男→韩漫，非男（女/null）→耽美
        val gender = App.instance.userInfo.gender ?: ""
        // Sets the baseline that onResume compares against, so the first onResume after this does
        // not trigger a second load.
        currentGender = gender
        types = if (gender == "男") "韩漫" else "耽美"

        registerBackExitDialog()
        adapter = PrivateZoneComicAdapter(this)
        binding.recyclerView.layoutManager = GridLayoutManager(this, 3, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = adapter
        adapter.setOnItemClickListener { _, position ->
            val comic = adapter.list[position] ?: return@setOnItemClickListener
            // The id is sent as a string, empty when the comic has no id.
            val extras = arrayOf<Pair<String, Any?>>(
                "id" to (comic.id?.toString() ?: ""),
                "clickSource" to "私密专区",
                "source" to "私密专区",
                "isPrivateZone" to true
            )
            val intent = Intent(this, ComicDetailsActivity::class.java)
            // 按值类型写入 Intent extras
            for ((key, value) in extras) {
                // There is no else branch, so a value of any other type is skipped; all four
                // values here are String or Boolean.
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
        }
        loadPage()
    }

    private fun loadPage() {
        viewModel.getComicPage(pageNo, pageSize, serialize, sort, classId, types)
    }

    override fun onResume() {
        super.onResume()
        // 每次回到页面时检测性别是否变更
        val newGender = App.instance.userInfo.gender ?: ""
        if (newGender != currentGender) {
            currentGender = newGender
            types = if (newGender == "男") "韩漫" else "耽美"
            // 性别变更，重新加载列表
            pageNo = 1
            // Clears an earlier no-more-data state so load-more works again for the new content
            // type.
            binding.classicsFooter.setNoMoreData(false)
            loadPage()
        }
    }

    /** 注册返回退出逻辑，处理系统返回手势/物理返回键 */
    private fun registerBackExitDialog() {
        binding.topView.back.setOnClickListener {
            handleExit()
        }
        // Enabled from the start and tied to this activity's lifecycle, so system back reaches
        // handleExit instead of finishing the activity on its own.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleExit()
            }
        })
    }

    /** 退出逻辑：已开通完整版直接退出，未开通弹出留存弹窗 */
    private fun handleExit() {
        val isVip = App.isVip()
        LogUtil.d(TAG, "handleExit isVip=$isVip comicModuleExpiry=${App.instance.userInfo.comicModuleExpiry}")
        if (isVip) {
            finish()
            return
        }
        // 未开通完整版，弹出留存弹窗
        LogUtil.d(TAG, "handleExit show retention dialog")
        // Every dialog outcome finishes this activity; confirm and cover click first set
        // MainActivity.goVip and then open MainActivity.
        PrivateZoneExitDialog(
            context = this,
            bgRes = R.drawable.private_pay_dialog,
            confirmText = "立即开通",
            closeText = "稍后再说",
            dialogType = "comic",
            onConfirm = {
                MainActivity.goVip = true
                startActivity(Intent(this@PrivateZoneComicActivity, MainActivity::class.java))
                finish()
            },
            onClose = {
                // 点击"稍后再说"或关闭按钮返回上一个页面
                finish()
            },
            onCoverClick = {
                // 点击弹窗图片，跳转付费界面
                MainActivity.goVip = true
                startActivity(Intent(this@PrivateZoneComicActivity, MainActivity::class.java))
                finish()
            }
        ).show()
    }

    override fun initClick() {
        super.initClick()
        binding.refreshLayout.setOnRefreshListener {
            pageNo = 1
            loadPage()
            // Called right after the request is issued, so the refresh indicator stops before the
            // data arrives.
            it.finishRefresh()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // Incremented before the request so the observer sees a page above one and appends the
            // result.
            pageNo++
            loadPage()
            it.finishLoadMore()
        }
    }

    /**
     * Left empty; clicks in this screen are handled by the lambdas set in initData and initClick.
     */
    override fun onClick(v: View) {
    }

    /**
     * Turns off the base activity's global floating button for this screen.
     */
    override fun shouldShowGlobalFab(): Boolean = false

}
