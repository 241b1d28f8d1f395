package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityComicDetailsBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic.ComicDetailsViewModel

/** A comic's details: cover, name and chapters (extras "id", "clickSource", "source"). */
class ComicDetailsActivity : BaseActivity<ActivityComicDetailsBinding, ComicDetailsViewModel>() {
    override fun getViewBinding() = ActivityComicDetailsBinding.inflate(layoutInflater)
    override fun getViewModelClass() = ComicDetailsViewModel::class.java

    override fun initObserver() {
        viewModel.comicDetailsResult.observe(this) { details ->
            binding.name.text = details.comicInfo?.name
            GlideUtil.loadImage(this, details.comicInfo?.img, binding.cover)
            binding.chapters.text = details.chapters.orEmpty().joinToString("\n") { it.title.orEmpty() }
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.back.setOnClickListener { finish() }
        viewModel.comicDetails(intent.extras?.get("id")?.toString().orEmpty())
    }
}
