/*
 * Shows the user's profile page. It requests user info and the refund config through two view
 * models, then fills in the avatar, nameplate, background, name, coin balance, ID and membership
 * state from the results. initData wires the click targets, sends the first requests and shows a
 * native ad, and onHiddenChanged repeats all three whenever the page becomes visible again. Clicks
 * open other screens and log behavior events through MineViewModel, and some also show
 * interstitial ads. Both observers recompute the refund entry's visibility from AppDataManager, so
 * whichever result arrives last decides it, using the config stored so far.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.mine

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.NativeAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentMineBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.WebActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicCollectActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.ChangeNameActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.MineAssetActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.OrderActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.SettingActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.TeenagerActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.vip.ExclusiveWallActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.mine.ShareDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.MineViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.RefundViewModel

/*
* 个人中心页面
* */
class MineFragment : BaseFragment<FragmentMineBinding, MineViewModel>(), View.OnClickListener {
    /**
     * Request code shared by the ChangeNameActivity launch and the browser jump in goCustomer; any
     * result carrying it makes onActivityResult reload user info.
     */
    val MINEREQUEST_CODE = 90
    private val TAG = "MineFragment"

    /**
     * Plain instance owned by this fragment and created on first access.
     */
    private val refundViewModel: RefundViewModel by lazy { RefundViewModel() }
    /**
     * App-wide ads view model, passed into every ad delegate this page creates.
     */
    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentMineBinding {
        return FragmentMineBinding.inflate(inflater, container, false)
    }

    override fun getViewModelClass(): Class<MineViewModel> {
        return MineViewModel::class.java
    }

    /**
     * Both observers use this fragment as lifecycle owner and run again for each new value
     * produced by getRefundConfig and getFindUserInfo.
     */
    override fun initObserver() {
        refundViewModel.refundConfigResult.observe(this) {
            // Stored first because the visibility check below reads the config back from
            // AppDataManager, not from the emitted value.
            AppDataManager.setRefundConfig(it)
            //显示退款入口
            binding.refund.visibility = if (AppDataManager.refundEntranceEnabled()) View.VISIBLE else View.GONE
        }
        // Each image falls back on its own: a non-empty URL is loaded with Glide, otherwise a
        // local drawable or no image is set.
        viewModel.userInfoResult.observe(this) {
            LogUtil.d(TAG, "userInfoResult: $it")
            if (!TextUtils.isEmpty(it.headImgAssetImg)) {
                GlideUtil.loadImage(mContext, it.headImgAssetImg, binding.avatarBox)
            } else {
                // With no custom avatar, VIP users still get the default frame; for others,
                // resource 0 clears the image.
                if (App.isVip())
                    binding.avatarBox.setImageResource(R.drawable.user_head_box)
                else
                    binding.avatarBox.setImageResource(0)
            }
            if (!TextUtils.isEmpty(it.nameplateAssetImg)) {
                GlideUtil.loadImage(mContext, it.nameplateAssetImg, binding.medal)
            } else {
                binding.medal.setImageResource(0)
            }


            // Only backgroundAssetImg2 feeds the page background, and an empty value restores the
            // bundled mine_bg.
            if (!TextUtils.isEmpty(it.backgroundAssetImg2)) {
                GlideUtil.loadImage(mContext, it.backgroundAssetImg2, binding.mineBg)
            } else {
                binding.mineBg.setImageResource(R.drawable.mine_bg)
            }


            binding.name.text = it.nickname
            binding.dec.text = "金币：" + it.balance
            binding.userid.text = "用户ID：" + it.showUserId
            // An expiry more than 100 × 360 days after now (100 × 360 × 86,400,000 =
            // 3,110,400,000,000 ms) counts as lifetime membership. An expiry 50 years ahead fails
            // this test and falls to the renewal branch. The 100L keeps the product in Long,
            // because in Int it would overflow.
            if (com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.TimeUtil.getDate(it.comicModuleExpiry) > System.currentTimeMillis() + 100L * 360 * 24 * 60 * 60 * 1000) {
                binding.topVIP.visibility = View.VISIBLE
                binding.vipTxt.text = "尊贵永久会员"
                binding.topVIP.setImageResource(R.drawable.ic_vip)
                binding.btVip.text = "权益入口"
                // 显示退款入口
                binding.refund.visibility = if (!AppDataManager.refundEntranceEnabled()) View.GONE else View.VISIBLE
            } else if (com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.TimeUtil.getDate(it.comicModuleExpiry) > System.currentTimeMillis()
            ) {
                // Expiry still in the future but under the lifetime threshold: an active member,
                // with the button offering renewal.
                binding.topVIP.visibility = View.VISIBLE
                binding.vipTxt.text = "欢迎来到我的世界，我尊贵的VIP主人"
                binding.topVIP.setImageResource(R.drawable.ic_vip)
                binding.btVip.text = "立即续费"
                // 显示退款入口
                binding.refund.visibility = if (!AppDataManager.refundEntranceEnabled()) View.GONE else View.VISIBLE
            } else {
                // Expiry at or before now: the crown is hidden and the button offers to open
                // membership.
                binding.topVIP.visibility = View.GONE
                binding.vipTxt.text = "欢迎来到我的世界，我尊贵的VIP主人"
                binding.btVip.text = "立即开通"
                // 显示退款入口
                binding.refund.visibility = if (!AppDataManager.refundEntranceEnabled()) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Registers this fragment as click listener for the shared entries, sends the first user info
     * and refund config requests, and shows the native ad.
     */
    override fun initData() {
        super.initData()
        binding.user.setOnClickListener(this)
        binding.collect.setOnClickListener(this)
        binding.customer.setOnClickListener(this)
        binding.order.setOnClickListener(this)
        binding.vip.setOnClickListener(this)
        binding.vipBottom.setOnClickListener(this)
        binding.refund.setOnClickListener(this)
        binding.invitation.setOnClickListener(this)
        binding.comicOut.setOnClickListener(this)
        binding.help.setOnClickListener(this)
        binding.tennager.setOnClickListener(this)
        binding.setting.setOnClickListener(this)
        binding.mineBanner.setOnClickListener(this)
        // The coin balance line bypasses onClick and opens MineAssetActivity directly.
        binding.dec.setOnClickListener { startActivity(Intent(mContext, MineAssetActivity::class.java)) }
        viewModel.getFindUserInfo()
        refundViewModel.getRefundConfig()
        // Ends the refresh indicator right after sending the request, so the reloaded data arrives
        // later through userInfoResult. Only user info is reloaded here, not the refund config.
        binding.refreshLayout.setOnRefreshListener { refreshlayout ->
            viewModel.getFindUserInfo()
            // 刷新完成
            refreshlayout.finishRefresh()
        }
        // Logs the bottom VIP entry click before handing off to the host activity's goVip.
        binding.goVip.setOnClickListener {
            (requireActivity() as MainActivity?)?.run {
                viewModel.behaviorAdd(
                    BehaviorTrigger.COMIC_PROFILE_BOTTOM_VIP_ENTRY_CLICK.value,
                    "other", "userClick",
                    "用户页", "点击",
                    "",
                    "",
                    "用户页",
                    ""
                )
                goVip()
            }
        }
        showAd()
    }

    /**
     * Called from initData and again each time the page becomes visible. It passes the MINE_NATIVE
     * trigger and the current App.isVip() value to AdShowManager.
     */
    private fun showAd() {
        AdShowManager.showNativeAd(requireActivity(), binding.nativeAdView,
            object : NativeAdStateDelegate(adsViewModel, AdTrigger.MINE_NATIVE.value) {},
            App.isVip()
        )
    }

    /**
     * Dispatches by view id, and a null view or an unlisted id does nothing. Several entries share
     * a target: refund and order both open OrderActivity, and customer and help both call
     * goCustomer. vip and vipBottom both call goVip, but only vip logs an event first.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.user -> {
                // Launched for a result so that a result under MINEREQUEST_CODE reloads the
                // possibly edited name.
                startActivityForResult(
                    Intent(mContext, ChangeNameActivity::class.java),
                    MINEREQUEST_CODE
                )
            }
            R.id.vip -> {
                viewModel.behaviorAdd(
                    BehaviorTrigger.COMIC_MINE_GIFT_CLICK.value,
                    "other", "userClick",
                    "我的页", "进入会员页", "漫画产品-我的页会员入口-点击", "限时特惠开通会员领取权益礼包点击",
                    "我的页",
                    ""
                )
                (requireActivity() as MainActivity).goVip()
            }
            R.id.vipBottom -> {
                (requireActivity() as MainActivity).goVip()
            }
            R.id.refund -> {
                mContext.startActivity(Intent(mContext, OrderActivity::class.java))
            }
            R.id.collect -> {
                mContext.startActivity(Intent(mContext, ComicCollectActivity::class.java))
            }
            R.id.customer -> {
                goCustomer()
                // The interstitial is requested right after the customer-service jump starts. It
                // uses the fixed "mine_inters" trigger that invitation and mine_banner also use.
                AdShowManager.showIntersAd(requireActivity(),
                    object : IntersAdStateDelegate(adsViewModel, "mine_inters") {},
                    App.isVip()
                )
            }
            R.id.order -> {
                mContext.startActivity(Intent(mContext, OrderActivity::class.java))
            }
            R.id.invitation -> {
                // Falls back to an empty download URL when no ad data has been loaded.
                val share =
                    ShareDialog(mContext, AppDataManager.getAdData()?.apkDownloadUrl ?: "")
                share.setTipListener(object : ShareDialog.TipListener {
                    override fun sure() {
                    }

                    // The dialog calls back with its own container, and a banner ad is loaded into
                    // it under MINE_BOTTOM.
                    override fun adsShow(bannerAdView: FrameLayout) {
                        AdShowManager.showBannerAd(requireActivity(), bannerAdView,
                            object : BannerAdStateDelegate(adsViewModel, AdTrigger.MINE_BOTTOM.value) {},
                            App.isVip()
                        )
                    }
                })
                share.show()
                AdShowManager.showIntersAd(requireActivity(),
                    object : IntersAdStateDelegate(adsViewModel, "mine_inters") {},
                    App.isVip()
                )
            }
            R.id.comic_out -> {
                requireActivity().startActivity(Intent(requireActivity(), ExclusiveWallActivity::class.java))
            }
            R.id.help -> {
                goCustomer()
            }
            R.id.tennager -> {
                requireActivity().startActivity(Intent(requireActivity(), TeenagerActivity::class.java))
            }
            R.id.setting -> {
                requireActivity().startActivity(Intent(requireActivity(), SettingActivity::class.java))
            }
            // Logs the SDK entry click, switches the host activity to its SDK page, then requests
            // the interstitial.
            R.id.mine_banner -> {
                viewModel.behaviorAdd(
                    BehaviorTrigger.COMIC_MINE_SDK_CLICK.value,
                    "other", "userClick",
                    "我的页", "进入sdk页", "漫画产品-我的页sdk入口-点击",
                    "进入sdk页点击",
                    "我的页",
                    ""
                )
                (requireActivity() as MainActivity).goSDK()
                AdShowManager.showIntersAd(requireActivity(),
                    object : IntersAdStateDelegate(adsViewModel, "mine_inters") {},
                    App.isVip()
                )
            }
        }
    }

    /**
     * Any result under MINEREQUEST_CODE refreshes user info, whatever resultCode it carries.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MINEREQUEST_CODE) {
            viewModel.getFindUserInfo()
        }
    }

    /**
     * Runs when the host shows or hides this fragment. On becoming visible, the ad, user info and
     * refund config are all requested again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showAd()
            viewModel.getFindUserInfo()
            refundViewModel.getRefundConfig()
        }
    }

    /**
     * An empty or missing service URL shows a toast and stops. If jumpType is missing, or is any
     * value other than 1, 2 or 3, nothing happens.
     */
    private fun goCustomer() {
        val complaintUrl =
            AppDataManager.getSystemInfoData()?.complaintConfig?.serviceUrl ?: ""
        if (TextUtils.isEmpty(complaintUrl)) {
            ToastUtil.showMessage("暂无客服，请稍后再试。")
            return
        }
        // 1=浏览器、2=webView、3=微信
        AppDataManager.getSystemInfoData()?.complaintConfig?.jumpType?.let {
            if (it == 1) {
                val uri = Uri.parse(complaintUrl)
                val webIntent = Intent(Intent.ACTION_VIEW, uri).apply {
                    // CLEAR_TASK together with NEW_TASK starts the handling activity in a fresh
                    // task. The launch goes through startActivityForResult with MINEREQUEST_CODE,
                    // so any result delivered for it reloads user info.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivityForResult(webIntent, MINEREQUEST_CODE)
            } else if (it == 2) {
                val webIntent = Intent(mContext, WebActivity::class.java).apply {
                    // WebActivity receives code 0 and the service URL as extras.
                    putExtra("code", 0)
                    putExtra("url", complaintUrl)
                }
                mContext.startActivity(webIntent)
            } else if (it == 3) {
                // Only this branch catches failures, such as startActivity throwing when no
                // installed app handles the URL; the user then sees a toast instead.
                try {
                    val wechatIntent = Intent(Intent.ACTION_VIEW, Uri.parse(complaintUrl))
                    wechatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(wechatIntent)
                } catch (e: Exception) {
                    ToastUtil.showMessage("未安装微信或不支持该操作")
                }
            }
        }
    }
}
