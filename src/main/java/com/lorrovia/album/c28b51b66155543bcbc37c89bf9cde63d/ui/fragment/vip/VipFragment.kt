/*
 * Builds the VIP tab by hosting four section fragments as child fragments whose own views become
 * the rows of a vertical RecyclerView, so a tab index is also a list position. The sections hand a
 * picked decoration back through listener lambdas, which load it into the header images, and a
 * drawn gift makes the three decoration sections reload. Each time the tab becomes visible, the
 * member state, the free-VIP button and every section are refreshed. The price list arrives from a
 * separate view model through LiveData, and the adapter's selected position indexes prices both
 * for the pay button label and for the pay page extras.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.vip

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.VIPCenterListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentVipBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.BindPhoneActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.ChangeDecorationActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.vip.ExclusiveWallActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.VIPPayActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.vip.BottomVipAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.FreeVipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.RefundRechargeViewModel

/**
 * The VIP tab: the member state and the worn decorations on top, then one section per list (avatar frames,
 * nameplates, walls, gifts) in a vertical list; a tab smooth-scrolls its section to the top. Between them the
 * VIP packages with the pay button, and for a non-VIP the free-VIP offer.
 */
class VipFragment : BaseFragment<FragmentVipBinding, BaseViewModel>() {
    /**
     * These instances are created once with the fragment; each initData removes whatever the child
     * manager holds and adds these same instances again.
     */
    private val avatarFragment = AvatarFragment()
    private val medalFragment = MedalFragment()
    private val wallFragment = WallFragment()
    private val giftFragment = GiftFragment()
    /** In tab order. */
    private val sections = listOf(avatarFragment, medalFragment, wallFragment, giftFragment)

    /** The server's VIP packages; the one picked is paid for on the pay page. */
    private val priceViewModel by lazy { RefundRechargeViewModel() }
    /**
     * This is the backing list shared with the adapter: setData receives this same list, and the
     * pay button reads it by the adapter's selectedPosition.
     */
    private val prices = ArrayList<VIPCenterListData>()
    private val priceAdapter by lazy { BottomVipAdapter(mContext) }
    /** Handed on to the pay page (MainActivity sets them when a page sends the user here). */
    var onlyAliPay = false
    var splashGoVip = false

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentVipBinding {
        return FragmentVipBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initData() {
        // Each section hands back the image of its chosen item, which is loaded into the matching
        // header view.
        avatarFragment.onSetAvatarListener = { GlideUtil.loadImage(mContext, it, binding.avatarBox) }
        medalFragment.onSetMedalListener = { GlideUtil.loadImage(mContext, it, binding.medal) }
        wallFragment.onSetWallListener = { GlideUtil.loadImage(mContext, it, binding.wall) }
        // A drawn gift brings a new decoration into the lists.
        giftFragment.onGiftDrawnListener = { refreshDecorations() }

        // The sections' views are the list's items, so they are added without a container (a restored
        // instance's old ones are dropped).
        childFragmentManager.beginTransaction().apply {
            // commitNow applies the removal and the adds synchronously, before the adapter below
            // can ask for any section's view.
            childFragmentManager.fragments.forEach { remove(it) }
            // A null tag and no container id give the fragments no parent view here; the
            // RecyclerView holders become the parents of their views.
            sections.forEach { add(it, null) }
        }.commitNow()
        binding.vipList.layoutManager = LinearLayoutManager(mContext)
        // A cache as large as the section count lets every section's holder stay in the view cache
        // when it scrolls off, instead of going to the recycled pool.
        binding.vipList.setItemViewCacheSize(sections.size)
        binding.vipList.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = sections.size
            // The position is the view type, so a holder built for one section is never bound at
            // another position; with four sections the types are 0 to 3.
            override fun getItemViewType(position: Int) = position
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                sections[viewType].requireView().apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }) {}
            // There is nothing to bind, because each section loads its own data through
            // refreshData.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        initPurchase()
    }

    override fun initClick() {
        binding.bindPhone.setOnClickListener { startActivity(Intent(mContext, BindPhoneActivity::class.java).putExtra("source", "vip")) }
        binding.moreMedal.setOnClickListener { startActivity(Intent(mContext, ChangeDecorationActivity::class.java).putExtra("page", 0)) }
        binding.moreAvatar.setOnClickListener { startActivity(Intent(mContext, ChangeDecorationActivity::class.java).putExtra("page", 1)) }
        binding.moreWall.setOnClickListener { startActivity(Intent(mContext, ExclusiveWallActivity::class.java)) }
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // This works because sections are in tab order: tab 2 scrolls the wall section to
                // the top.
                binding.vipList.layoutManager?.startSmoothScroll(VipSmoothScroller(mContext).apply { targetPosition = tab.position })
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            // Reselecting the current tab scrolls again, bringing its section back to the top
            // after the user has scrolled away.
            override fun onTabReselected(tab: TabLayout.Tab) = onTabSelected(tab)
        })
    }

    override fun onFragmentVisibilityChanged(isVisible: Boolean) {
        // Only becoming visible triggers work, and the VIP state and all lists are re-read on
        // every such change because nothing here caches them.
        if (!isVisible) return
        binding.vipState.text = if (App.isVip()) "VIP会员" else "未开通会员"
        binding.freeVip.visibility = if (App.isVip()) View.GONE else View.VISIBLE
        refreshDecorations()
        // Gifts reload here but not on a gift draw, where only the three decoration sections
        // refresh.
        giftFragment.refreshData()
    }

    private fun refreshDecorations() {
        avatarFragment.refreshData()
        medalFragment.refreshData()
        wallFragment.refreshData()
    }

    /** The price list (the package the server flags is picked first), the pay button and the free-VIP offer. */
    private fun initPurchase() {
        binding.priceList.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        binding.priceList.adapter = priceAdapter
        priceAdapter.setOnItemClickListener(object : BottomVipAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, priceData: VIPCenterListData?) = updatePayButton()
        })
        // The observer is tied to the view's lifecycle. Each result replaces the whole price list
        // and re-labels the pay button, because the selected index may now point at another item
        // or past the end.
        priceViewModel.priceListResult.observe(viewLifecycleOwner) {
            prices.clear()
            prices.addAll(it)
            priceAdapter.setData(prices)
            priceAdapter.notifyDataSetChanged()
            updatePayButton()
        }
        binding.payBtn.setOnClickListener {
            // getOrNull covers a selection outside the list, such as an empty or not yet loaded
            // list, and in that case the click does nothing.
            val item = prices.getOrNull(priceAdapter.selectedPosition) ?: return@setOnClickListener
            startActivity(Intent(mContext, VIPPayActivity::class.java)
                .putExtra("priceId", item.id).putExtra("purchaseSource", "会员页")
                .putExtra("price", item.price).putExtra("title", item.title)
                .putExtra("onlyAliPay", onlyAliPay).putExtra("splashGoVip", splashGoVip))
        }
        binding.freeVip.setOnClickListener { showFreeVip() }
        priceViewModel.loadPriceList()
    }

    private fun updatePayButton() {
        // With no prices, the button is disabled and reads 立即开通. With a selected item priced 30,
        // it reads 立即开通 followed by the currency sign and 30. A null price leaves only the sign.
        val item = prices.getOrNull(priceAdapter.selectedPosition)
        binding.payBtn.isEnabled = item != null
        binding.payBtn.text = if (item == null) "立即开通" else "立即开通 \uffe5${item.price.orEmpty()}"
    }

    /** Its button starts the main screen's chain of reward ads, as many as the ad configuration counts. */
    private fun showFreeVip() {
        // The reward-ad chain lives on MainActivity, so under any other host the dialog is not
        // shown.
        val main = activity as? MainActivity ?: return
        FreeVipDialog(mContext, object : FreeVipDialog.IClickListener {
            // Fills the dialog's feed container with a native ad under the DIALOG_VIP_NATIVE
            // trigger, through an anonymous delegate on the app-wide ad model.
            override fun onShow(feedContainer: ViewGroup) = AdShowManager.showNativeAd(main, feedContainer,
                object : NativeAdStateDelegate(App.adsViewModel, AdTrigger.DIALOG_VIP_NATIVE.value) {}, App.isVip())

            // The chain starts at index 0, and when the ad configuration or its count is missing,
            // 3 ads are asked for.
            override fun onClick() = main.showFreeVipRewardAd(0, AppDataManager.adData?.numberOfAds ?: 3)
            override fun onClose() {}
        }).show()
    }
}
