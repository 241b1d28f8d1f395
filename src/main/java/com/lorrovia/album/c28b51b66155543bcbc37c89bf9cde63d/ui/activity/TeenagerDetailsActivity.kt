/*
 * Lists one teen-mode section, chosen by the intent's "name" extra, which also titles the screen.
 * initData sets up the list and asks the view model for all sections. The observer keeps only the
 * sections whose name equals the extra and refreshes the whole adapter. Tapping an item opens
 * ComicDetailsActivity with that item's id.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.TeenagerItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.TeenagerMainData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityTeenagerDetailsBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicDetailsActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.TeenagerMainAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.TeenagerMainViewModel

/** All items of one teen-mode section (extra "name"). */
class TeenagerDetailsActivity : BaseActivity<ActivityTeenagerDetailsBinding, TeenagerMainViewModel>() {
    private val adapter by lazy { TeenagerMainAdapter(this) }

    override fun getViewBinding() = ActivityTeenagerDetailsBinding.inflate(layoutInflater)
    override fun getViewModelClass() = TeenagerMainViewModel::class.java

    override fun initObserver() {
        viewModel.teenagerListResult.observe(this) { sections ->
            adapter.setData(sections.filter { it.name == intent.getStringExtra("name") })
            adapter.notifyDataSetChanged()
        }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.title.text = intent.getStringExtra("name")
        binding.back.setOnClickListener { finish() }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : TeenagerMainAdapter.OnItemClickListener {
            override fun onItemClick(view: View, selectRow: Int, selectPos: Int, item: TeenagerMainData?, children: TeenagerItem?) {
                // Clicks that carry no child item open nothing.
                children ?: return
                // clickSource and source get the same fixed label.
                startActivity(Intent(this@TeenagerDetailsActivity, ComicDetailsActivity::class.java)
                    .putExtra("id", children.id).putExtra("clickSource", "青少年首页").putExtra("source", "青少年首页"))
            }

            override fun more(item: TeenagerMainData?) {}
        })
        // Fetches the full section list; the filtering happens in the observer, not in the
        // request.
        viewModel.teenagerList()
    }

    override fun shouldShowGlobalFab() = false
}
