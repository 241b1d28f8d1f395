/*
 * Loads one bookshelf list page by page through BookViewModel, using the BookType stored in the
 * arguments, and shows it in a BookshelfAdapter grid. pageNo is shared between the load-more
 * trigger and the result observer: page 1 replaces the adapter data, and later pages append to it.
 * Deletions sent by edit come back through deleteResult and are removed from the adapter.
 * Pull-to-refresh is disabled, so the first page is fetched only in initData.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.bookshelf

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicBookshelfItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentBookListBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicDetailsActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.mine.BookshelfAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.book.BookViewModel

/**
 * One bookshelf tab: the user's collected or read comics in a 3-column grid, loading more at the end. [edit] starts
 * the select mode; called again, it deletes the ticked comics on the server (and from the grid) and ends it.
 */
class BookListFragment : BaseFragment<FragmentBookListBinding, BookViewModel>() {

    companion object {
        /**
         * Also serves as the end test: a page shorter than this turns load-more off.
         */
        private const val PAGE_SIZE = 12

        /**
         * The type travels by enum name in the arguments and is read back with valueOf.
         */
        fun newInstance(type: BookType) = BookListFragment().apply { arguments = Bundle().apply { putString("type", type.name) } }
    }

    /**
     * Lazy, because the arguments are read only on first use; a missing entry falls back to
     * Collect, while an unknown name makes valueOf throw.
     */
    private val type by lazy { BookType.valueOf(requireArguments().getString("type", BookType.Collect.name)) }
    private lateinit var adapter: BookshelfAdapter
    private var pageNo = 1

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) = FragmentBookListBinding.inflate(inflater, container, false)

    override fun getViewModelClass() = BookViewModel::class.java

    override fun initObserver() {
        viewModel.bookListResult.observe(viewLifecycleOwner) {
            // Reads pageNo when the result is delivered, so the branch follows whichever page was
            // last requested.
            if (pageNo == 1) adapter.setData(it) else adapter.addData(it)
            // With 12 per page, a result of 7 items stops load-more; a full 12 leaves it on, even
            // if the next page turns out to be empty.
            binding.refreshLayout.setNoMoreData(it.list.size < PAGE_SIZE)
            adapter.notifyDataSetChanged()
        }
        viewModel.deleteResult.observe(viewLifecycleOwner) {
            adapter.remove(it)
            adapter.notifyDataSetChanged()
        }
        viewModel.errorState.observe(viewLifecycleOwner) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        adapter = BookshelfAdapter(mContext)
        binding.recyclerView.layoutManager = GridLayoutManager(mContext, 3)
        binding.recyclerView.adapter = adapter
        adapter.setOnItemClickListener(object : BookshelfAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int, bean: ComicBookshelfItem?) {
                startActivity(Intent(mContext, ComicDetailsActivity::class.java).putExtra("id", bean?.id)
                    .putExtra("clickSource", "书架").putExtra("source", "收藏"))
            }
        })
        binding.refreshLayout.setEnableRefresh(false)
        binding.refreshLayout.setOnLoadMoreListener {
            // The pre-increment means the request is for the next page, and pageNo already names
            // that page when its result arrives.
            viewModel.getBookList(type, ++pageNo, PAGE_SIZE)
            // Finishes the footer right away rather than when the data comes in.
            it.finishLoadMore()
        }
        viewModel.getBookList(type, pageNo, PAGE_SIZE)
    }

    /**
     * The first call turns selection on; the second turns it off and sends the ticked items for
     * deletion. For example, with two comics ticked, calling edit again passes those two to delete
     * and clears the selection.
     */
    fun edit() {
        adapter.editing = !adapter.editing
        if (!adapter.editing) {
            // toList copies the selection before clear() empties it.
            viewModel.delete(type, adapter.selected.toList())
            adapter.selected.clear()
        }
        adapter.notifyDataSetChanged()
    }
}
