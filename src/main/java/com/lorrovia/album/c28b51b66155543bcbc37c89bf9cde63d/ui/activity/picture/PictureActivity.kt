/*
 * One screen with two views. The first is a two-column grid of picture sets, paged from
 * PictureViewModel.youliaoCoimgHome. The second is a single-column list of one set's images from
 * PictureDetailsViewModel. Tapping a set requests its images; when they arrive the grid is hidden,
 * the list is shown, and closeImages is enabled so back returns to the grid instead of finishing.
 * sets holds every page loaded, and the grid adapter is always given the whole list as (image,
 * title) pairs.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.picture

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PictureItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityPictureBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.picture.PictureAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.picture.PictureDetailsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.picture.PictureViewModel

/** 图集 (for VIPs): the picture sets, a page at a time; a tapped set shows its images until back is pressed. */
class PictureActivity : BaseActivity<ActivityPictureBinding, PictureViewModel>() {
    /**
     * A second view model scoped to this activity, kept apart from viewModel, that serves one
     * set's images.
     */
    private val detailsViewModel by lazy { ViewModelProvider(this)[PictureDetailsViewModel::class.java] }
    /**
     * All sets loaded so far, across pages; the grid's tap handler reads mid from it by position.
     */
    private val sets = ArrayList<PictureItem>()
    private val setAdapter by lazy { PictureAdapter(this) { detailsViewModel.youliaoCoimgImages(sets[it].mid) } }
    private val imageAdapter by lazy { PictureAdapter(this) {} }
    private var pageNo = 1
    private val pageSize = 10
    /**
     * Starts disabled. While enabled it takes back presses ahead of the default finish and closes
     * the image list.
     */
    private val closeImages = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = showImages(false)
    }

    override fun getViewBinding() = ActivityPictureBinding.inflate(layoutInflater)

    override fun getViewModelClass() = PictureViewModel::class.java

    override fun initObserver() {
        viewModel.videoPictureListResult.observe(this) { page ->
            if (pageNo == 1) sets.clear()
            sets.addAll(page.list.orEmpty())
            // The whole accumulated list is handed over again on each page, not just the new page.
            setAdapter.setData(sets.map { it.img to it.title })
        }
        detailsViewModel.pictureDetailsListResult.observe(this) { set ->
            binding.title.text = set.title
            // Image cells carry no title, so the second value of each pair is null.
            imageAdapter.setData(set.images.orEmpty().map { it to null })
            showImages(true)
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
        detailsViewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        binding.title.text = "图集"
        binding.recyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.recyclerView.adapter = setAdapter
        binding.images.layoutManager = LinearLayoutManager(this)
        binding.images.adapter = imageAdapter
        binding.refreshLayout.setOnRefreshListener {
            pageNo = 1
            viewModel.youliaoCoimgHome(pageNo, pageSize, "")
            it.finishRefresh()
        }
        binding.refreshLayout.setOnLoadMoreListener {
            // pageNo is raised before the request, so it counts pages asked for.
            pageNo++
            viewModel.youliaoCoimgHome(pageNo, pageSize, "")
            it.finishLoadMore()
        }
        // Registered with this activity as owner, so the callback acts only while the activity is
        // started.
        onBackPressedDispatcher.addCallback(this, closeImages)
        viewModel.youliaoCoimgHome(pageNo, pageSize, "")
    }

    /**
     * Swaps between the image list and the grid. Hiding the images also restores the title that
     * the set's title had replaced.
     */
    private fun showImages(show: Boolean) {
        binding.images.visibility = if (show) View.VISIBLE else View.GONE
        binding.refreshLayout.visibility = if (show) View.GONE else View.VISIBLE
        if (!show) binding.title.text = "图集"
        closeImages.isEnabled = show
    }
}
