/*
 * Shows the shelf screen, with collection and history pages in a ViewPager2. initData builds both
 * pages, sets the adapter, logs a behavior event on each page selection, labels tabs through
 * TabLayoutMediator and sends the delete button to the current page's edit(). The selected index
 * lives in page, and tabs, fragmentList and the position checks all rely on index 0 being
 * collection and 1 being history.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.bookshelf

import android.view.LayoutInflater
import android.view.ViewGroup

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentBookBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.ComicLabelViewPagerAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.book.BookViewModel
import com.google.android.material.tabs.TabLayoutMediator
import androidx.viewpager2.widget.ViewPager2

class BookFragment: BaseFragment<FragmentBookBinding, BookViewModel>() {

    private val TAG = "BookFragment"

    /**
     * Tab titles by position; the mediator reads tabs[position], so the order must match
     * fragmentList.
     */
    private val tabs = listOf("收藏", "历史")

    private val fragmentList = mutableListOf<BookListFragment>()

    private val adsViewModel by lazy { App.adsViewModel }

    /**
     * Index of the shown page, set by the page callback and read by the delete button; starts at
     * 0, the collection page.
     */
    private var page : Int = 0

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentBookBinding {
        return FragmentBookBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<BookViewModel> {
        return BookViewModel::class.java
    }

    override fun initData() {
        fragmentList.add(BookListFragment.newInstance(BookType.Collect))
        fragmentList.add(BookListFragment.newInstance(BookType.History))
        // With no attached activity the adapter is null and no pages show; otherwise it uses the
        // activity's fragment manager and lifecycle.
        binding.viewPager.adapter = activity?.let {
            ComicLabelViewPagerAdapter(it.supportFragmentManager, it.lifecycle, fragmentList)
        }
        binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                page = position
                // Position 0 logs the collection event; any other position, here only 1, logs
                // history.
                if(position == 0){
                    // 进入收藏的埋点
                    viewModel.behaviorAdd(BehaviorTrigger.COMIC_BOOK_COLLECT.value,
                        "other",
                        "userClick",
                        "书架页",
                        "点击收藏",
                        "漫画作品-书架-收藏",
                        "",
                        "书架页",
                        ""
                    )
                }else {
                    // 进入历史的埋点
                    viewModel.behaviorAdd(BehaviorTrigger.COMIC_BOOK_HISTORY.value,
                        "other",
                        "userClick",
                        "书架页",
                        "点击历史",
                        "漫画作品-书架-历史",
                        "",
                        "书架页",
                        ""
                    )
                }
            }
        })
        // Stops the pager from saving and restoring its own view state.
        binding.viewPager.isSaveEnabled = false
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = tabs[position]
        }.attach()

        binding.tvDelete.setOnClickListener {
            // Edits whichever list page is showing, e.g. page 1 puts the history list into edit
            // mode.
            fragmentList[page].edit()
        }

    }

    override fun initObserver() {

    }
}
