/*
 * Requests a chapter through NovelViewModel.bookChapter with the "id" extra and the start chapter
 * id, and renders each chapterResult that arrives. The next button is bound again on every result,
 * so it always uses the nextId of the chapter on screen. A null or empty nextId shows a toast
 * instead of sending a request.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityReadingNovelBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel.NovelViewModel

/** Reads a novel (extra "id") from chapter "chapterId" (empty: the first), one chapter after the other; the server puts a book read on the user's bookshelf. */
class ReadingNovelActivity : BaseActivity<ActivityReadingNovelBinding, NovelViewModel>() {
    private val bookId by lazy { intent.getStringExtra("id").orEmpty() }

    override fun getViewBinding() = ActivityReadingNovelBinding.inflate(layoutInflater)
    override fun getViewModelClass() = NovelViewModel::class.java

    override fun initObserver() {
        viewModel.chapterResult.observe(this) { chapter ->
            binding.title.text = chapter.title
            binding.content.text = chapter.content
            // Scrolls back to the top so a newly loaded chapter starts at its first line.
            binding.scroll.scrollTo(0, 0)
            binding.next.setOnClickListener {
                val next = chapter.nextId
                if (next.isNullOrEmpty()) ToastUtil.showMessage("已经是最后一章了") else viewModel.bookChapter(bookId, next)
            }
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.back.setOnClickListener { finish() }
        // A missing "chapterId" extra is sent as an empty string.
        viewModel.bookChapter(bookId, intent.getStringExtra("chapterId").orEmpty())
    }
}
