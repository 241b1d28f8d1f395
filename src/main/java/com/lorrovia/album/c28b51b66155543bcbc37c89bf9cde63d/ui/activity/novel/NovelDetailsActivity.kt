/*
 * Loads one novel by the "id" extra through NovelViewModel.bookDetails and fills the header from
 * novelDetailsResult. The catalogue button reuses the value already held by that LiveData. The
 * chapter chosen there, or an empty chapter id from the read button, goes with the same novel id
 * to ReadingNovelActivity. Favouriting calls bookAddFavorite and confirms with a toast only when
 * addFavoriteResult emits. Failures of any of these calls arrive through errorState.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.novel

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NovelDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityNovelDetailsBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.novel.NovelCatalogueDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.novel.NovelViewModel

/** A novel's details (extra "id"): cover, name, class and intro; its catalogue, adding it to the favourites, and reading. */
class NovelDetailsActivity : BaseActivity<ActivityNovelDetailsBinding, NovelViewModel>() {
    /**
     * The app-wide ads view model, handed to the banner's state delegate inside the catalogue
     * dialog.
     */
    private val adsViewModel by lazy { App.adsViewModel }
    /**
     * A missing extra becomes an empty id, which is still passed to bookDetails, bookAddFavorite
     * and the reader.
     */
    private val id by lazy { intent.getStringExtra("id").orEmpty() }

    override fun getViewBinding() = ActivityNovelDetailsBinding.inflate(layoutInflater)
    override fun getViewModelClass() = NovelViewModel::class.java

    override fun initObserver() {
        viewModel.novelDetailsResult.observe(this) { details ->
            GlideUtil.loadImage(this, details.picH, binding.cover)
            binding.name.text = details.name
            binding.label.text = details.className
            binding.intro.text = details.content
        }
        viewModel.addFavoriteResult.observe(this) { ToastUtil.showMessage("已加入收藏") }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.back.setOnClickListener { finish() }
        // The value is null until bookDetails has answered, so taps before then do nothing.
        binding.catalogue.setOnClickListener { viewModel.novelDetailsResult.value?.let { showCatalogue(it) } }
        binding.collect.setOnClickListener { viewModel.bookAddFavorite(id) }
        // An empty chapter id, which ReadingNovelActivity passes on to bookChapter unchanged.
        binding.read.setOnClickListener { read("") }
        viewModel.bookDetails(id)
    }

    /** Reads chapter [chapterId]; an empty one is the first. */
    private fun read(chapterId: String) {
        startActivity(Intent(this, ReadingNovelActivity::class.java).putExtra("id", id).putExtra("chapterId", chapterId))
    }

    private fun showCatalogue(details: NovelDetailsData) {
        // The dialog is built from this snapshot of the details, so it lists the chapters in
        // details.bookChapter as they were when tapped.
        val dialog = NovelCatalogueDialog(this, details)
        // set before show(): the dialog asks for its banner when it is built
        dialog.itemClickListener = object : NovelCatalogueDialog.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, detailsBean: NovelDetailsData) {
                dialog.dismiss()
                // position indexes bookChapter, so the dialog's rows must keep that list's order.
                read(detailsBean.bookChapter[position].id)
            }

            override fun showAds(view: FrameLayout) {
                // Fills the dialog's container with a banner through AdShowManager, tagged with
                // the NOVEL_BOTTOM trigger value and given App.isNovelVip().
                AdShowManager.showBannerAd(this@NovelDetailsActivity, view, object : BannerAdStateDelegate(adsViewModel, AdTrigger.NOVEL_BOTTOM.value) {}, App.isNovelVip())
            }
        }
        dialog.show()
        dialog.setupBottomWindow()
    }
}
