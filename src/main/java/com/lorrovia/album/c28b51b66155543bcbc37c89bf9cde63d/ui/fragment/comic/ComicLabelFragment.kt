/*
 * Builds one label page of the comic home tab from ComicLabelViewModel results: banners first,
 * then pages of comics merged into a PrivateZoneComicAdapter, where null cells stand for native ad
 * slots. Paging is triggered when the NestedScrollView reaches its bottom, is guarded by the
 * loading and noMoreData flags, and is undone on error by stepping pageNo back. The night-comic
 * reservation counts completed reward ads in nightComicAdsDone and updates the NightComicNewDialog
 * it opened, closing it once the total is reached. The native ad delegates are chosen by label
 * type, and App.isComicVip is passed as their VIP flag.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.comic

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.extensions.dpToPx
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BannerData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicTotalListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentComicLabelBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicClassActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicDetailsActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicRankingActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.OtherComicActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.ComicBookshelfActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.PrivateZoneComicAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.callback.HomeScrollListener
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NightComic1Dialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NightComicNewDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic.ComicLabelViewModel

/**
 * One label page (GIRL or BOY) of the comic home tab: banners by sort weight, the night-comic entries, the entries
 * of the class, ranking, 国漫 and history pages, and a 2-column grid of the label's comics, a page at a time, where
 * every 7th cell is a full-width native ad. Its scroll offset goes to the home tab's top bar.
 */
class ComicLabelFragment : BaseFragment<FragmentComicLabelBinding, ComicLabelViewModel>() {

    companion object {
        /**
         * Full page size; any shorter page ends paging.
         */
        private const val PAGE_SIZE = 10
        /** Reward ads that complete a night-comic reservation. */
        private const val NIGHT_COMIC_AD_TOTAL = 3

        /**
         * The label type is passed by enum name in the arguments.
         */
        fun newInstance(type: ComicLabelType) = ComicLabelFragment().apply {
            arguments = Bundle().apply { putString("type", type.name) }
        }
    }

    /**
     * Lazy, because the arguments are read on first use; a missing entry defaults to GIRL.
     */
    private val type by lazy { ComicLabelType.valueOf(requireArguments().getString("type", ComicLabelType.GIRL.name)) }
    /**
     * A getter, so App.adsViewModel is read on every access rather than stored.
     */
    val adsViewModel: AdsViewModel get() = App.adsViewModel

    /** The page's scroll offset, in px. */
    var scroll = 0
        /**
         * Written only by the scroll callback; other code can only read it.
         */
        private set
    /**
     * Optional; while it is null, the scroll callback just skips the notification.
     */
    private var homeScrollListener: HomeScrollListener? = null
    private lateinit var adapter: PrivateZoneComicAdapter
    private var pageNo = 1
    /**
     * True from the moment a next-page request goes out until showPage or the error observer
     * clears it, which keeps repeated scroll events at the bottom from sending the same request
     * again.
     */
    private var loading = false
    /**
     * Set from the size of each page in showPage and reset in initData.
     */
    private var noMoreData = false
    /**
     * The dialog of the current reservation; a new tap on the entry replaces it.
     */
    private var nightComicDialog: NightComicNewDialog? = null
    /**
     * Completed reward ads in the current reservation, counted from 0 up to NIGHT_COMIC_AD_TOTAL.
     */
    private var nightComicAdsDone = 0

    fun setHomeScrollListener(listener: HomeScrollListener) {
        homeScrollListener = listener
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentComicLabelBinding.inflate(inflater, container, false)

    override fun getViewModelClass() = ComicLabelViewModel::class.java

    /**
     * The casts assume each LiveData carries the type named; a mismatch throws ClassCastException
     * when the value is delivered.
     */
    @Suppress("UNCHECKED_CAST")
    override fun initObserver() {
        viewModel.bannerResult.observe(viewLifecycleOwner, ComicLabelObserverAdapter { showBanners(it as List<BannerData>) })
        viewModel.comicPageResult.observe(viewLifecycleOwner, ComicLabelObserverAdapter { showPage(it as ComicTotalListData) })
        viewModel.errorState.observe(viewLifecycleOwner, ComicLabelObserverAdapter {
            // Only an error while a next page is loading rolls pageNo back, so the next bottom
            // reach asks for that page again. For example, a failed page 3 sets pageNo back to 2,
            // and the next scroll requests 3 once more.
            if (loading) pageNo--
            loading = false
            ToastUtil.showMessage(it as String)
        })
    }

    override fun initData() {
        // Reset here so that each run of initData starts from page 1 with paging re-enabled.
        pageNo = 1
        noMoreData = false
        adapter = PrivateZoneComicAdapter(mContext)
        // Two columns, with the span of each cell supplied by ComicLabelSpanSizeLookup.
        binding.recyclerView.layoutManager = GridLayoutManager(mContext, 2).apply { spanSizeLookup = ComicLabelSpanSizeLookup() }
        binding.recyclerView.adapter = adapter
        // The adapter calls this with the container of an ad cell. The delegate class depends on
        // the label, while the slot name is the same for both.
        adapter.addAdsView = { container ->
            val delegate = if (type == ComicLabelType.GIRL) ComicLabelGirlListNativeAd(adsViewModel, "home_list_native")
            else ComicLabelBoyListNativeAd(adsViewModel, "home_list_native")
            AdShowManager.showNativeAd(requireActivity(), container, delegate, App.isComicVip())
        }
        // A null cell is an ad slot, so a tap on it does nothing.
        adapter.setOnItemClickListener { _, position ->
            val comic = adapter.list[position] ?: return@setOnItemClickListener
            startActivity(Intent(mContext, ComicDetailsActivity::class.java).putExtra("id", comic.id)
                .putExtra("clickSource", if (type == ComicLabelType.GIRL) "少女" else "少年").putExtra("source", "首页"))
        }
        // Each scroll event first records the offset and passes it to the home tab's listener,
        // then checks for paging.
        binding.nestedScroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, _, scrollY, _, _ ->
            scroll = scrollY
            homeScrollListener?.scroll(scrollY)
            // the bottom reached: the next page
            if (!view.canScrollVertically(1) && !loading && !noMoreData) {
                // Set before the request so that further scroll events at the bottom do not send
                // it again.
                loading = true
                // The pre-increment means pageNo already names the requested page when its result
                // or error arrives.
                viewModel.getComicPage(type.name, ++pageNo, PAGE_SIZE)
            }
        })
        // Banners and the first page are requested together, and their results arrive
        // independently.
        viewModel.getBanner(type.name)
        viewModel.getComicPage(type.name, pageNo, PAGE_SIZE)
    }

    override fun initClick() {
        binding.nightReserve.setOnClickListener {
            // Each tap starts a new reservation at zero and replaces the reference to the previous
            // dialog.
            nightComicAdsDone = 0
            nightComicDialog = NightComicNewDialog(requireContext(), ComicLabelNightComicListener(this)).apply {
                show()
                // Shows 0 out of NIGHT_COMIC_AD_TOTAL right after the dialog appears.
                updateProgress(nightComicAdsDone, NIGHT_COMIC_AD_TOTAL)
            }
        }
        binding.nightComic.setOnClickListener {
            NightComic1Dialog(requireContext(), ComicLabelNightDialog1Listener(this)).show()
        }
        // Four plain entries, each opening its screen with no extras.
        for ((entry, page) in listOf(binding.classEntry to ComicClassActivity::class.java, binding.rankingEntry to ComicRankingActivity::class.java,
                binding.otherComicEntry to OtherComicActivity::class.java, binding.historyEntry to ComicBookshelfActivity::class.java))
            entry.setOnClickListener { startActivity(Intent(mContext, page)) }
    }

    /** The reservation's reward ad: each completed one counts; once all are done the reservation dialog closes. */
    fun showNightComicRewardAd() {
        // The VIP flag here is App.isVip, whereas this page's native ads use App.isComicVip.
        AdShowManager.showRewardAd(requireActivity(), object : RewardAdStateDelegate(adsViewModel, "night_comic") {
            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                super.onAdClose(adEcpmInfo, transId)
                // An ad closed without the reward does not advance the count.
                if (!isRewardArrived()) return
                // The pre-increment shows the new count. The third rewarded close, for example,
                // shows 3 of 3, and the next line then dismisses the dialog.
                nightComicDialog?.updateProgress(++nightComicAdsDone, NIGHT_COMIC_AD_TOTAL)
                // The >= test also closes the dialog if the count has gone past the total.
                if (nightComicAdsDone >= NIGHT_COMIC_AD_TOTAL) nightComicDialog?.dismiss()
            }
        }, App.isVip())
    }

    private fun showBanners(banners: List<BannerData>) {
        binding.bannerLl.removeAllViews()
        // Each banner, in comparator order, gets a 240dp-wide image that fills the strip's height.
        for (banner in banners.sortedWith(ComicLabelBannerSortComparator<BannerData>())) {
            val image = ImageView(mContext).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The banner id is stored as the image's content description.
                contentDescription = banner.id
            }
            binding.bannerLl.addView(image, LinearLayout.LayoutParams(dpToPx(240), ViewGroup.LayoutParams.MATCH_PARENT))
            GlideUtil.loadImage(mContext, banner.img, image)
        }
        // The banner native ad is requested again every time a banner list arrives.
        val delegate = if (type == ComicLabelType.GIRL) ComicLabelGirlBannerNativeAd(adsViewModel, "home_banner_native")
        else ComicLabelBoyBannerNativeAd(adsViewModel, "home_banner_native")
        AdShowManager.showNativeAd(requireActivity(), binding.nativeAdView, delegate, App.isComicVip())
    }

    /** Page 1 replaces the grid, later pages add to it; an ad slot goes in before every 7th cell. */
    private fun showPage(page: ComicTotalListData) {
        // Clears loading first so the next bottom reach can page again.
        loading = false
        // With PAGE_SIZE 10, a page of 6 items stops paging and brings in the bottom ad below.
        noMoreData = page.list.size < PAGE_SIZE
        // Page 1 replaces whatever the adapter holds, which matters when initData runs again.
        if (pageNo == 1) adapter.list.clear()
        val cells = mutableListOf<ComicData?>()
        for (comic in page.list) {
            // The left side is the 1-based position the next comic would take across the whole
            // list. Starting from an empty list with 10 comics, comics fill positions 1–6, a null
            // takes position 7, and comics 7–10 fill positions 8–11. The next page then places its
            // null at position 14.
            if ((adapter.list.size + cells.size + 1) % 7 == 0) cells.add(null)
            cells.add(comic)
        }
        // addData appends the new cells, and notifyDataSetChanged redraws the whole grid.
        adapter.addData(cells)
        adapter.notifyDataSetChanged()
        // the end of the list gets a native ad of its own
        if (noMoreData) {
            // Requested whenever a page shorter than PAGE_SIZE arrives; the delegate class follows
            // the label, while the slot name is shared by both labels.
            val delegate = if (type == ComicLabelType.GIRL) ComicLabelGirlBottomNativeAd(adsViewModel, "home_bottom_native")
            else ComicLabelBoyBottomNativeAd(adsViewModel, "home_bottom_native")
            AdShowManager.showNativeAd(requireActivity(), binding.bottomAdView, delegate, App.isComicVip())
        }
    }
}
