package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentVipBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.BindPhoneActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.ChangeDecorationActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.vip.ExclusiveWallActivity

/**
 * The VIP tab: the member state and the worn decorations on top, then one section per list (avatar frames,
 * nameplates, walls, gifts) in a vertical list; a tab smooth-scrolls its section to the top.
 */
class VipFragment : BaseFragment<FragmentVipBinding, BaseViewModel>() {
    private val avatarFragment = AvatarFragment()
    private val medalFragment = MedalFragment()
    private val wallFragment = WallFragment()
    private val giftFragment = GiftFragment()
    /** In tab order. */
    private val sections = listOf(avatarFragment, medalFragment, wallFragment, giftFragment)

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVipBinding {
        return FragmentVipBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initData() {
        avatarFragment.onSetMedalListener = { GlideUtil.loadImage(mContext, it, binding.avatarBox) }
        medalFragment.onSetMedalListener = { GlideUtil.loadImage(mContext, it, binding.medal) }
        wallFragment.onSetWallListener = { GlideUtil.loadImage(mContext, it, binding.wall) }
        // A drawn gift brings a new decoration into the lists.
        giftFragment.onSetAvatarListener = { refreshDecorations() }

        // The sections' views are the list's items, so they are added without a container (a restored
        // instance's old ones are dropped).
        childFragmentManager.beginTransaction().apply {
            childFragmentManager.fragments.forEach { remove(it) }
            sections.forEach { add(it, null) }
        }.commitNow()
        binding.vipList.layoutManager = LinearLayoutManager(mContext)
        binding.vipList.setItemViewCacheSize(sections.size)
        binding.vipList.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = sections.size
            override fun getItemViewType(position: Int) = position
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                sections[viewType].requireView().apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
    }

    override fun initClick() {
        binding.bindPhone.setOnClickListener { startActivity(Intent(mContext, BindPhoneActivity::class.java).putExtra("source", "vip")) }
        binding.moreMedal.setOnClickListener { startActivity(Intent(mContext, ChangeDecorationActivity::class.java).putExtra("page", 0)) }
        binding.moreAvatar.setOnClickListener { startActivity(Intent(mContext, ChangeDecorationActivity::class.java).putExtra("page", 1)) }
        binding.moreWall.setOnClickListener { startActivity(Intent(mContext, ExclusiveWallActivity::class.java)) }
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                binding.vipList.layoutManager?.startSmoothScroll(VipSmoothScroller(mContext).apply { targetPosition = tab.position })
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) = onTabSelected(tab)
        })
    }

    override fun onFragmentVisibilityChanged(isVisible: Boolean) {
        if (!isVisible) return
        binding.vipState.text = if (App.isVip()) "VIP会员" else "未开通会员"
        refreshDecorations()
        giftFragment.refreshData()
    }

    private fun refreshDecorations() {
        avatarFragment.refreshData()
        medalFragment.refreshData()
        wallFragment.refreshData()
    }
}
