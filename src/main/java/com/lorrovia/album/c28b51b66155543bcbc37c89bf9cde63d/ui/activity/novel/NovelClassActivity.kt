/*
 * Shows a paged list of novels for the selected tab, requested through
 * NovelViewModel.bookClassList and delivered on classListResult. Tab changes, pull-to-refresh and
 * load-more all go through load. load stores the requested page in pageNo before asking the view
 * model, and the observer reads pageNo later to choose between replacing the list and appending to
 * it. The selected tab's position indexes classes, so the tab order and that array must stay in
 * step.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.tabs.TabLayout
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityNovelClassBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.novel.NovelshelfAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel.NovelViewModel

/** The novels of a class, a tab per class, paged; a tap opens the novel's details. */
class NovelClassActivity : BaseActivity<ActivityNovelClassBinding, NovelViewModel>() {
    /**
     * These strings are both the tab texts and the class names sent to the server, matched by
     * index through selectedTabPosition.
     */
    private val classes = arrayOf("纯爱", "校园", "都市", "灵异", "穿越", "武侠")
    private val novelAdapter by lazy { NovelshelfAdapter(this) }
    /**
     * The page asked for last, not the last one received; load sets it before the request so the
     * observer can tell a first page from a later one.
     */
    private var pageNo = 1
    private val pageSize = 10

    override fun getViewBinding() = ActivityNovelClassBinding.inflate(layoutInflater)
    override fun getViewModelClass() = NovelViewModel::class.java

    override fun initObserver() {
        viewModel.classListResult.observe(this) { page ->
            if (pageNo == 1) novelAdapter.setData(page.list) else novelAdapter.addData(page.list)
            novelAdapter.notifyDataSetChanged()
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.topView.title.text = "分类"
        binding.topView.back.setOnClickListener { finish() }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = novelAdapter
        novelAdapter.setOnItemClickListener(object : NovelshelfAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, bean: NovelData) {
                startActivity(Intent(this@NovelClassActivity, NovelDetailsActivity::class.java).putExtra("id", bean.id))
            }
        })
        // Adding the first tab to an empty TabLayout selects it. The listener is registered after
        // these adds, so it is not fired, and the load at the end of initData covers tab 0.
        classes.forEach { binding.tabLayout.addTab(binding.tabLayout.newTab().setText(it)) }
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Switching tabs restarts at page 1, so the new class's novels replace the old ones.
            override fun onTabSelected(tab: TabLayout.Tab) = load(1)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        binding.refreshLayout.setOnRefreshListener {
            load(1)
            it.finishRefresh()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // The next page is counted from the last page requested.
            load(pageNo + 1)
            it.finishLoadMore()
        }
        load(1)
    }

    /**
     * Remembers the page, then requests that page for the class under the selected tab.
     */
    private fun load(page: Int) {
        pageNo = page
        viewModel.bookClassList(classes[binding.tabLayout.selectedTabPosition], pageNo, pageSize)
    }
}
