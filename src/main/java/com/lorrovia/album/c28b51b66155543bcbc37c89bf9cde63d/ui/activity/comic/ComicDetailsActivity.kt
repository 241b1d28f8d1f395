/*
 * Shows one comic and reads its chapters, and every screen change follows a view-model result
 * observed in initObserver. initData asks for member info and the comic. Tapping a chapter asks
 * the server to open it. The chapter result either draws its pages or, when the chapter is locked,
 * stores futureChapterId and fetches the unlock config, which opens the pay dialog. Unlocking by
 * ads and a successful payment both end by opening the chapter again. When a chapter then arrives
 * open with an id equal to futureChapterId, that id is cleared and the bonus dialog follows. The
 * noAd fields count reward ads over two rounds, where the second round is the double offer.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import com.cssky.adadapter.model.AdEcpmInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ChapterContentData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ChapterModuleItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicDetailsData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.NoAdUnlockData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.PayOrderData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.UserInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityComicDetailsBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog.VipUnlockDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.AfterIntersVipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.PayFailedDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.BulletDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.ChapterPayDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.ComicLqflDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.GqjsDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.NoAdUnlockDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.new_dialog.XsflDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic.ComicDetailsViewModel
import kotlin.jvm.internal.Ref

/**
 * A comic's details and reader (extras "id" of any type, "clickSource", "source", "isPrivateZone"): cover, name
 * and chapters. An open chapter shows its pages; a locked one shows the pay dialog, where the user unlocks it by
 * reward ads or orders it or comic VIP. HD pages, barrage settings and ad-free time are offered here too.
 */
class ComicDetailsActivity : BaseActivity<ActivityComicDetailsBinding, ComicDetailsViewModel>() {
    /**
     * The one app-wide instance held by App, passed to every ad delegate on this page.
     */
    val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    /**
     * Read from the intent once and kept; currentVip uses it to choose between the two VIP flags.
     */
    val isPrivateZoneReader by lazy { intent.getBooleanExtra("isPrivateZone", false) }
    /**
     * Reading with get() accepts an extra of any type and turns it into a string; a missing extra
     * gives an empty string.
     */
    private val comicId by lazy { intent.extras?.get("id")?.toString().orEmpty() }
    /**
     * A missing extra becomes empty. clickSource goes to pay, and source goes to the single-ad
     * unlock delegate.
     */
    private val clickSource by lazy { intent.getStringExtra("clickSource").orEmpty() }
    private val source by lazy { intent.getStringExtra("source").orEmpty() }

    /** The VIP flag of every ad call here: the private-zone VIP for private-zone readers, else the comic VIP. */
    val currentVip: Boolean
        get() = if (isPrivateZoneReader) App.isPrivateZoneVip() else App.isComicVip()
    /**
     * Set by showDetails each time a details result arrives.
     */
    var comicDetailsData: ComicDetailsData? = null
    /**
     * Filled in by memberResult; until it arrives, openChapter sends "0" as the member id.
     */
    var memberBean: UserInfo? = null
    /** The locked chapter being unlocked; "" when none. */
    var futureChapterId = ""
    /**
     * Replaced by each chapterConfigResult just before the pay dialog opens; its unlockValue
     * chooses the one-ad or the several-ad path in lookAdUnlock.
     */
    var unlockModuleItem = ChapterModuleItem()
    /**
     * At most one pay dialog is held: showPayDialog dismisses the old one before making a new one,
     * and lookAdUnlock dismisses it when it moves to the several-ad dialog.
     */
    var payDialog: ChapterPayDialog? = null

    /**
     * Flags that allow each offer once per activity instance; nothing resets them.
     */
    private var annoyToastShown = false
    private var vipOfferShown = false
    private var noAdDialog: NoAdUnlockDialog? = null
    /**
     * Rewarded ads counted in the current no-ad round; noAdDouble marks the second round, and
     * noAdExtraMinutes holds the server's extra minutes shown in that round.
     */
    private var noAdWatched = 0
    private var noAdDouble = false
    private var noAdExtraMinutes = 0

    override fun getViewBinding() = ActivityComicDetailsBinding.inflate(layoutInflater)
    override fun getViewModelClass() = ComicDetailsViewModel::class.java

    override fun initObserver() {
        // Each adapter casts the untyped value to the model this LiveData is expected to carry.
        viewModel.comicDetailsResult.observe(this, ComicDetailsObserverAdapter { showDetails(it as ComicDetailsData) })
        viewModel.memberResult.observe(this, ComicDetailsObserverAdapter { memberBean = it as UserInfo })
        viewModel.chapterResult.observe(this, ComicDetailsObserverAdapter { showChapter(it as ChapterContentData) })
        viewModel.chapterConfigResult.observe(this, ComicDetailsObserverAdapter {
            unlockModuleItem = it as ChapterModuleItem
            showPayDialog()
        })
        // The unlock result carries a chapter id, which goes through openChapter again, so the
        // chapter result decides what shows.
        viewModel.unlockResult.observe(this, ComicDetailsObserverAdapter { openChapter(it as String) })
        viewModel.payResult.observe(this, ComicDetailsObserverAdapter {
            if ((it as PayOrderData).paid) openChapter(futureChapterId) else showPayFailed()
        })
        viewModel.extraAdTaskResult.observe(this, ComicDetailsObserverAdapter {
            // The string from the server's bonus-task start is handed to the reward delegate that
            // runs the extra ad.
            AdShowManager.showRewardAd(this, ChapterExtraAdRewardDelegate(this, it as String, adsViewModel, loadingDialog), currentVip)
        })
        viewModel.noAdResult.observe(this, ComicDetailsObserverAdapter { noAdGranted(it as NoAdUnlockData) })
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        // the barrage settings the bullet dialog saved
        binding.barrageView.setBarrageAlpha(SpUtil.getFloat(this, "BARRAGE_ALPHA", 1f))
        // The defaults used when nothing is saved are alpha 1, text size 2, 3 lines and speed 2.
        binding.barrageView.setTextSize(SpUtil.getInt(this, "BARRAGE_TEXTSIZE", 2))
        binding.barrageView.setLineCount(SpUtil.getInt(this, "BARRAGE_LINENUM", 3))
        binding.barrageView.setSpeed(SpUtil.getInt(this, "BARRAGE_SPEED", 2))
        // This details banner fills the same view that showChapter later fills with the chapter
        // banner.
        AdShowManager.showBannerAd(this, binding.bannerAdView, ComicInitBannerAdDelegate(adsViewModel, "comic_detail_banner"), currentVip)
        // leaving offers the limited-time welfare once (ad-free time by ads); closing it leaves
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Disabling the callback first means the offer appears once, and a later back
                // press takes the default path and leaves the page.
                isEnabled = false
                XsflDialog(this@ComicDetailsActivity, object : XsflDialog.IClickListener {
                    override fun onClick() = showNoAdUnlock()
                    // Closing the dialog leaves the page, while its click stays here and starts
                    // the ad-free flow.
                    override fun onClose() = finish()
                    override fun onShow(feedContainer: ViewGroup) = AdShowManager.showNativeAd(
                        this@ComicDetailsActivity, feedContainer, ComicDetailsActivityShowBackDialogNativeAd(adsViewModel), currentVip
                    )
                }).show()
            }
        })
        // The two requests are answered independently, so a chapter tapped before member info
        // arrives is opened with member id "0".
        viewModel.memberInfo()
        viewModel.comicDetails(comicId)
    }

    override fun initClick() {
        // Routed through the dispatcher, so the top back button reaches the same one-time offer as
        // the system back.
        binding.back.setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.hd.setOnClickListener { GqjsDialog(this, GqjsDialogListener(this)).show() }
        binding.bullet.setOnClickListener {
            BulletDialog(this, binding.barrageView).apply { setTipListener(BarrageTipListener(this@ComicDetailsActivity)) }.show()
        }
    }

    private fun showDetails(details: ComicDetailsData) {
        comicDetailsData = details
        binding.name.text = details.comicInfo?.name
        GlideUtil.loadImage(this, details.comicInfo?.img, binding.cover)
        // The list is cleared before it is rebuilt, so a repeated details result does not
        // duplicate rows; a null chapter list leaves the list empty.
        binding.chapters.removeAllViews()
        for (chapter in details.chapters.orEmpty()) {
            binding.chapters.addView(TextView(this).apply {
                text = chapter.title
                setPadding(0, 16, 0, 16)
                setOnClickListener { openChapter(chapter.id) }
            })
        }
        // An interstitial follows every details result; its delegate shows the one-time toast when
        // it closes.
        AdShowManager.showIntersAd(this, ComicDetailsActivityShowDetailsIntersAd(this, adsViewModel, "detail"), currentVip)
    }

    /**
     * The third argument is always "1".
     */
    private fun openChapter(chapterId: String) = viewModel.menberUserClicksOnChapter(memberBean?.id ?: "0", chapterId, "1")

    /** An open chapter's pages; a locked one asks how it unlocks, then offers the pay dialog. */
    private fun showChapter(chapter: ChapterContentData) {
        // A locked chapter leaves the pages already shown in place and only starts the unlock
        // path.
        if (chapter.locked) {
            futureChapterId = chapter.chapterId
            viewModel.chapterConfig(comicId, chapter.chapterId)
            return
        }
        binding.chapterTitle.text = chapter.title
        binding.pages.removeAllViews()
        for (url in chapter.pages.orEmpty()) {
            // adjustViewBounds with full width and wrap-content height lets each page's height
            // follow its image's aspect.
            val page = ImageView(this).apply { adjustViewBounds = true }
            binding.pages.addView(page, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            GlideUtil.loadImage(this, url, page)
        }
        AdShowManager.showBannerAd(this, binding.bannerAdView, ComicBannerAdDelegate(adsViewModel, "comic_chapter_banner"), currentVip)
        // Closing this interstitial shows the toast and checks the coupon hour for the VIP offer.
        AdShowManager.showIntersAdChapter(this, ComicDetailsActivityShowChapterIntersAd(this, adsViewModel, "chapter"), currentVip)
        // a chapter just unlocked by ads offers the bonus ad
        if (chapter.chapterId == futureChapterId) {
            // Clearing the id first means a later reload of the same chapter does not offer the
            // bonus again.
            futureChapterId = ""
            showChapterBonus(chapter.chapterId)
        }
    }

    private fun showPayDialog() {
        payDialog?.dismiss()
        // Both callbacks read futureChapterId when clicked, not when the dialog is built.
        payDialog = ChapterPayDialog(this, onLookAd = { lookAdUnlock() },
            onBuy = { product -> viewModel.pay(comicId, futureChapterId, product, clickSource) }).also { it.show() }
    }

    /** One reward ad unlocks the chapter, or several through the N-ad dialog when the chapter needs more. */
    private fun lookAdUnlock() {
        // An unlockValue of 0 or 1 takes one reward ad; a value of 3 shows the dialog asking for
        // three.
        if (unlockModuleItem.unlockValue <= 1) {
            AdShowManager.showRewardAd(this, LookAdsRewardDelegate(this, source, adsViewModel, "chapter_unlock", loadingDialog), currentVip)
            return
        }
        payDialog?.dismiss()
        // Holders shared with SureTipListener: the ad count starts at 0, and the listener reaches
        // the dialog through tipDialog.
        val adsNum = Ref.IntRef()
        val tipDialog = Ref.ObjectRef<VipUnlockDialog>()
        tipDialog.element = VipUnlockDialog(this, "观看${unlockModuleItem.unlockValue}广告即可解锁章节")
        tipDialog.element.setTipListener(SureTipListener(this, adsNum, tipDialog))
        tipDialog.element.show()
    }

    private fun showPayFailed() {
        // The holder lets the listener reach the dialog it was given.
        val payFailedDialog = Ref.ObjectRef<PayFailedDialog>()
        payFailedDialog.element = PayFailedDialog(this)
        payFailedDialog.element.setTipListener(ComicDetailsActivityShowPayFailedTipListener(payFailedDialog, this))
        payFailedDialog.element.show()
    }

    private fun showChapterBonus(chapterId: String) {
        ComicLqflDialog(this, object : ComicLqflDialog.IClickListener {
            override fun onShow(feedContainer: ViewGroup) = AdShowManager.showNativeAd(
                this@ComicDetailsActivity, feedContainer, ComicDetailsActivityShowChapterBonusNativeAd(adsViewModel), currentVip
            )

            // The server's reply comes back through extraAdTaskResult, which then shows the reward
            // ad.
            override fun onClick() = viewModel.chapterUnlockExtraAdStart(comicId, chapterId)
            override fun onClose() {}
        }).show()
    }

    /** Ad-free time by watching [NO_AD_ADS] reward ads, then the double offer: as many again for as much more. */
    private fun showNoAdUnlock() {
        // Each opening starts round one at zero, even after an earlier round was abandoned.
        noAdWatched = 0
        noAdDouble = false
        val dialog = NoAdUnlockDialog(this, object : NoAdUnlockDialog.IClickListener {
            override fun onYes() = AdShowManager.showRewardAd(this@ComicDetailsActivity, object :
                RewardAdStateDelegate(adsViewModel, "no_ad", loadingDialog = loadingDialog) {
                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    // Only an ad whose reward arrived counts; closing it early does not advance
                    // the count.
                    if (isRewardArrived()) noAdAdWatched()
                }
            }, currentVip)

            override fun onNo() {
                noAdDialog?.dismiss()
            }

            override fun onShow(feedContainer: ViewGroup) = AdShowManager.showNativeAd(
                this@ComicDetailsActivity, feedContainer, ComicDetailsActivityStartNoAdUnlockNativeAd(adsViewModel), currentVip
            )
        })
        noAdDialog = dialog
        dialog.updateProgress(0, NO_AD_ADS)
        dialog.show()
    }

    private fun noAdAdWatched() {
        // With NO_AD_ADS at 3, ads one and two only update the progress, and the third requests
        // the grant, passing whether this is the double round.
        noAdWatched++
        when {
            noAdWatched >= NO_AD_ADS -> viewModel.noAdUnlock(noAdDouble)
            noAdDouble -> noAdDialog?.updateDoubleProgress(noAdWatched, NO_AD_ADS, noAdExtraMinutes)
            else -> noAdDialog?.updateProgress(noAdWatched, NO_AD_ADS)
        }
    }

    private fun noAdGranted(data: NoAdUnlockData) {
        App.noAdTime = data.noAdTime
        ToastUtil.showMessage("已获得${data.minutes}分钟免广告时长")
        // A grant in the double round closes the dialog. The first grant switches to the double
        // round, resets the count and keeps the dialog open.
        if (noAdDouble) {
            noAdDialog?.dismiss()
            return
        }
        noAdDouble = true
        noAdWatched = 0
        noAdExtraMinutes = data.extraMinutes
        noAdDialog?.applyDouble(NO_AD_ADS, data.extraMinutes)
    }

    /** After a chapter's interstitial, while the coupon's hour since [couponTime] runs: the VIP offer, once. */
    fun showAfterIntersVip(couponTime: Long) {
        // For example, a coupon saved 20 minutes ago leaves 2,400,000 ms for the dialog. A stored
        // time of 0 gives a negative value, so nothing is shown.
        val remainTime = couponTime + 60 * 60 * 1000L - System.currentTimeMillis()
        // isFinishing stops a dialog opening over a page that is closing.
        if (vipOfferShown || remainTime <= 0 || isFinishing) return
        vipOfferShown = true
        AfterIntersVipDialog(this, remainTime).apply { setListener(ComicVipDialogClickListener(this@ComicDetailsActivity)) }.show()
    }

    /** Once a page, after an interstitial: what VIP spares the reader. */
    fun showAdAnnoyToastOnce() {
        if (annoyToastShown) return
        annoyToastShown = true
        ToastUtil.showMessage("开通会员，阅读不再被广告打扰")
    }

    /** HD access: reward ad number [completedCount] + 1 of the three. */
    fun showGqjsRewardAd(completedCount: Int) {
        // completedCount goes to the delegate, which handles what happens after this ad.
        AdShowManager.showRewardAd(this, ComicDetailsActivityShowGqjsRewardAd(completedCount, this, adsViewModel), currentVip)
    }

    companion object {
        /**
         * Ads needed in each no-ad round, in both the first round and the double round.
         */
        private const val NO_AD_ADS = 3
    }
}
