package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.video

import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VideoData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentVideoBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.video.VideoListActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.ComicLabelViewPagerAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.video.VideoViewModel

/**
 *  视频
 */
class VideoFragment : BaseFragment<FragmentVideoBinding, VideoViewModel>(), View.OnClickListener {

    private var comicLabelViewPagerAdapter: ComicLabelViewPagerAdapter? = null

    var isAdsShow = 0
    /**
     * Index of the page last selected. It is written by onPageSelected and restored after each
     * batch arrives.
     */
    var page = 0
    /**
     * When true, the next result replaces the list (first load or pull-to-refresh). When false, it
     * is appended (reaching the last page).
     */
    var refresh = false
    private val TAG = "VideoFragment"


    /**
     * Holds one VideoPlayFragment per received video, in feed order. The adapter, the page
     * callbacks and the play listener all index into it, so each entry's position must match its
     * pager page.
     */
    val fragments: MutableList<Fragment> = ArrayList()

    val ADS_NUM = 5

    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentVideoBinding =
        FragmentVideoBinding.inflate(inflater, container, false)

    override fun getViewModelClass() = VideoViewModel::class.java

    override fun initObserver() {
        viewModel.videoHomeListResult.observe(this) { result ->
            LogUtil.d(TAG, "videoHomeListResult: $result")
            // The list is cleared only on a refresh; otherwise new items go after the existing
            // ones. Example: with 10 loaded and a batch of 5, the new fragments take indexes 10 to
            // 14.
            if (refresh) fragments.clear()
            for (i in result.indices) {
                val item: VideoData = result[i]

                // fragments.size grows as each item is added, so every fragment gets its own list
                // index as its position.
                val fragment = VideoPlayFragment.newInstance(fragments.size, item)
                fragment.setPlayListener(object : VideoPlayFragment.PlayListener {
                    override fun playComplete(fragment: VideoPlayFragment?) {
                        // Moves to the next page without animation when one exists. On the final
                        // page nothing happens here, but selecting that page has already requested
                        // more.
                        if (binding.viewPager.currentItem < fragments.size - 1) {
                            binding.viewPager.setCurrentItem(
                                binding.viewPager.currentItem + 1,
                                false
                            )
                        }
                    }

                    override fun playError(fragment: VideoPlayFragment?, position: Int) {
                        // Reports the failing video by its ids, passing empty strings when the
                        // fragment or its bean is null.
                        viewModel.resourceAnomaly(
                            fragment?.videoBean?.videoId ?: "",
                            fragment?.videoBean?.chapterId ?: "",
                            "视频"
                        )
                    }
                })

                fragments.add(fragment)
            }

            // A new adapter is built over the whole list each time. It is null when the fragment
            // has no activity.
            binding.viewPager.adapter = activity?.run {
                supportFragmentManager.let {
                    ComicLabelViewPagerAdapter(
                        it,
                        lifecycle,
                        fragments
                    )
                }
            }

            // Moves back to the saved page without animation after the adapter is replaced.
            binding.viewPager.setCurrentItem(page, false)
        }
    }

    override fun initData() {
        super.initData()
        // Pages are swiped vertically, one video per page.
        binding.viewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        binding.videoList.setOnClickListener(this)
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Saves the position for the idle-state pauses and for restoring the page after a
                // reload.
                page = position

                val fragment = fragments[position] as VideoPlayFragment
                // Plays the selected page and pauses only its immediate neighbours; pages further
                // away are not touched.
                fragment.setPlay()

                if (position > 0) {
                    val lastFragment = fragments[position - 1] as VideoPlayFragment
                    lastFragment.pause()
                }

                if (position < fragments.size - 1) {
                    val nextFragment = fragments[position + 1] as VideoPlayFragment
                    nextFragment.pause()
                }

                // Reaching the last page loads the next batch
                if (position == fragments.size - 1) {
                    // Set to false so the coming batch is appended rather than replacing the list.
                    refresh = false
                    viewModel.videoHomeList()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // Once scrolling settles, the neighbours of the page saved by onPageSelected are
                // paused again.
                if (ViewPager2.SCROLL_STATE_IDLE == state) {
                    if (page > 0) {
                        val lastFragment = fragments[page - 1] as VideoPlayFragment
                        lastFragment.pause()
                    }

                    if (page < fragments.size - 1) {
                        val nextFragment = fragments[page + 1] as VideoPlayFragment
                        nextFragment.pause()
                    }
                }
            }
        })
        binding.refreshLayout.setOnRefreshListener { refreshLayout ->
            refresh = true
            viewModel.videoHomeList()
            // The indicator is closed right after the request is sent, not when its result
            // arrives.
            refreshLayout.finishRefresh()
        }

        // The first load replaces the list and starts from page 0.
        refresh = true
        viewModel.videoHomeList()
    }


    override fun onClick(v: View?) {
        // Only taps on the videoList view open the list screen.
        if (v == binding.videoList) startActivity(Intent(mContext, VideoListActivity::class.java))
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.e("隐藏显示", "" + hidden)
        if (hidden) {
            if (fragments.size > 0) {
                // When the fragment is hidden, only the current page is paused; nothing here
                // resumes it when shown again.
                val fragment = fragments[binding.viewPager.currentItem] as VideoPlayFragment
                fragment.pause()
            }
        }
    }
}
