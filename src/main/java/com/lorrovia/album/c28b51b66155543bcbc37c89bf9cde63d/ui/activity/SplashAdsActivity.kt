/*
 * Runs the launch-time ad gate: a SplashFragment built from AdData shows the ad sequence, this
 * activity answers its events with rewarded and interstitial ads, and it finally opens the main,
 * gender-selection, teenager or private-zone screen. There are two start paths. When the intent
 * says configuration already succeeded, the fragment is built at once from the cached
 * AppDataManager.adData. Otherwise the ad SDK is initialized, and onResume keeps requesting
 * configuration until its observer builds the fragment and starts the login chain. Routing after
 * the ads depends on the App flags isNoRisk, isVip and isPrivateZoneVip, and on
 * App.privateZoneLayer.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdIdGenerator
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.Config
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.IntersAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.DeviceIDManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.getMainHandler
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AdData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivitySplashAdsBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog.TipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.PrivateZoneActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.SplashViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.cssky.adadapter.model.AdEcpmInfo
import com.cssky.splash.data.SplashAdData
import com.cssky.splash.fragment.SplashFragment
import com.cssky.splash.util.SplashMediaLoader

class SplashAdsActivity : BaseActivity<ActivitySplashAdsBinding, SplashViewModel>() {
    private val TAG = "SplashAdsActivity"
    /**
     * Starts from the launching intent and becomes true once a configuration result arrives. While
     * it stays false, every onResume requests the configuration again.
     */
    private var initAllConfigSuccess = false
    /**
     * Starts from the cached app-wide ad data and is replaced by the configuration response. It
     * may be null, so every read uses a fallback default.
     */
    private var adData: AdData? = AppDataManager.adData
    /**
     * Holds "0" until the configuration response supplies sys.ad.id, and is then passed to login.
     */
    private var adId: String? = "0"
    /**
     * Stays null until one of the two start paths creates it, so every call goes through ?. and
     * events before that are ignored.
     */
    var splashFragment: SplashFragment? = null
    /**
     * Generated once per activity instance and shared by the rewarded and interstitial delegates,
     * so both ads report under the same group.
     */
    val adGroupId = AdIdGenerator.generateIdForAdGroupId()
    /**
     * Resolved on first use from the App-wide instance, so ad state is shared beyond this
     * activity.
     */
    internal val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    override fun getViewBinding(): ActivitySplashAdsBinding {
        return ActivitySplashAdsBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun shouldShowGlobalFab(): Boolean {
        return false
    }
    /**
     * Assigned in initData and handed to every SplashFragment this activity creates, including the
     * one built by the configuration observer.
     */
    private lateinit var splashListener: SplashFragment.SplashEventListener
    /**
     * Created once in initData and reused after each rewarded ad; its listener is replaced on
     * every close.
     */
    internal lateinit var tipDialog: TipDialog
    override fun initData() {
        setupWindowInsetsForTopBar()
        tipDialog = TipDialog(this, "提示", "开通会员后免费查看所有内容，无需再完成广告", "去看广告", "开通会员")
        // Decides whether cached data can build the fragment now, or whether the fragment must
        // wait for the configuration observer.
        initAllConfigSuccess = intent.getBooleanExtra("initAllConfigSuccess", false)
        splashListener = object : SplashFragment.SplashEventListener {

            // The gate runs in order. A user who is not no-risk and has neither VIP flag goes to
            // PrivateZoneActivity with forcePay and this screen finishes. A private-zone VIP skips
            // to the main flow. Anyone else gets a rewarded ad. For example, isNoRisk false with
            // isVip true falls through to the ad.
            override fun showReward(hasLookAdNum: Int) {
                // 非无风险且非会员用户，跳转私密专区强制付费
                if (!App.isNoRisk && !App.isPrivateZoneVip && !App.isVip) {
                    val i = Intent(this@SplashAdsActivity, PrivateZoneActivity::class.java)
                    i.putExtra("forcePay", true)
                    startActivity(i)
                    finish()
                    return
                }
                if (App.isPrivateZoneVip) {
                    goMainAndFinish()
                    return
                }
                showRewardedVideoAd(hasLookAdNum)
            }

            override fun showToast(msg: String) {
                ToastUtil.showMessage(msg)
            }

            // Called when the fragment finishes its sequence. It marks FIRST_LOOK_ADS, which
            // enables the tip dialog on later ad closes, and raises KEY_USER_LOOK_COUNT by one,
            // for example from 2 to 3.
            override fun complete() {
                SpUtil.putBoolean(this@SplashAdsActivity, "FIRST_LOOK_ADS", true)
                val i = SpUtil.getInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", 0)
                SpUtil.putInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", i + 1)
                // Collects the open-screen image, then imageJson, then progressImageJson for
                // preloading. Null lists add nothing, so only the open-screen image is certain to
                // be in the list.
                adData?.let { cur ->
                    val list = mutableListOf<String>()
                    list.add(cur.openScreenImage)
                    list.addAll(cur.imageJson.orEmpty())
                    list.addAll(cur.progressImageJson.orEmpty())
                    SplashMediaLoader.preloadSplashImages(this@SplashAdsActivity, list)
                }
                if (App.isPrivateZoneVip) {
                    goMainAndFinish()
                    return
                }
                // Routing waits for this callback so that App.privateZoneLayer is fetched before
                // routeByPrivateZoneLayer reads it.
                App.instance.fetchPrivateZoneLayer {
                    routeByPrivateZoneLayer()
                }
            }

            override fun placeholderRes() = R.drawable.bg_splash2

            // These three overrides only forward to the listener interface's own default
            // implementations.
            override fun loadImg(view: ImageView, url: String) {
                super.loadImg(view, url)
            }
            override fun loadImg2(view: ImageView, url: String) {
                super.loadImg2(view, url)
            }

            override fun setImg(view: ImageView) {
                super.setImg(view)
            }

            // Uses the same gate as showReward. Only users who pass it get the default jump and
            // the recorded click event.
            override fun jumpUrl() {
                // 非无风险且非会员用户，跳转私密专区强制付费
                if (!App.isNoRisk && !App.isPrivateZoneVip && !App.isVip) {
                    val i = Intent(this@SplashAdsActivity, PrivateZoneActivity::class.java)
                    i.putExtra("forcePay", true)
                    startActivity(i)
                    finish()
                    return
                }
                if (App.isPrivateZoneVip) {
                    goMainAndFinish()
                    return
                }
                super.jumpUrl()
                viewModel.behaviorAdd(
                    BehaviorTrigger.COMIC_FRONT_JUMP_URL.value,
                    "other",
                    "userInto", "广告页",
                    BehaviorTrigger.COMIC_FRONT_JUMP_URL.desc,
                    BehaviorTrigger.COMIC_FRONT_JUMP_URL.desc,
                    "", "启动页", ""
                )
            }
        }
        // Without configuration, this path records the fallback-image event and initializes the ad
        // SDK. Preloading is posted to the main handler so it runs there whatever thread the
        // callback uses. The fragment is not created here; the configuration observer creates it.
        if (initAllConfigSuccess.not()) {
            viewModel.behaviorAdd(
                BehaviorTrigger.COMIC_HOME_FRONT_SHOW.value,
                "other",
                "userInto", "广告页",
                "漫画产品-本地兜底图展示",
                "",
                "网络请求失败",
                "启动页", ""
            )
            App.instance.initADSDK() {
                LogUtil.d(TAG, "adSdk init success...")
                getMainHandler().post {
                    preLoad()
                }
            }
        } else {
            viewModel.behaviorAdd(
                BehaviorTrigger.COMIC_HOME_FRONT_SHOW.value,
                "other",
                "userInto", "广告页",
                "漫画产品-前置图展示",
                "",
                "",
                "启动页", ""
            )
            // Starts loading ads before the fragment appears, so they can be ready when the user
            // asks for one.
            preLoad()
            // Defaults apply when adData is null: three ads and a 500 ms button cooldown. The
            // minor flag is true only when isMinor equals "0", so missing data gives false.
            splashFragment = SplashFragment.newInstance(
                SplashAdData(
                    adData?.numberOfAds ?: 3,
                    adData?.imageJson,
                    adData?.progressImageJson,
                    adData?.imageAdCountJson,
                    adData?.titleOfAds,
                    adData?.isMinor == "0",
                    adData?.buttonCooldown ?: 500L,
                    adData?.floatingTrafficDownloadUrl,
                    adData?.floatingTrafficIcon,
                    adData?.adultPromptText
                ), false
            )
            splashFragment?.setSplashEventListener(splashListener)
            switchFragment(splashFragment)
        }
        // Recorded on both start paths. The same event is sent again when openApp returns.
        viewModel.behaviorAdd(
            BehaviorTrigger.COMIC_USER_INTRO_PRE_AD_PAGE.value,
            "other",
            "userInto", "广告页",
            "ad-广告",
            "",
            "",
            "启动页", ""
        )
    }

    /**
     * Returns if the activity is already closing. A blank token or a private-zone VIP goes to the
     * main flow. For layer "RISK", a non-VIP user is sent to PrivateZoneActivity with forcePay.
     * Every other layer value, including null, goes to the main flow.
     */
    private fun routeByPrivateZoneLayer() {
        if (isFinishing || isDestroyed) return
        if (App.token.isBlank()) {
            goMainAndFinish()
            return
        }
        val layer = App.privateZoneLayer
        LogUtil.d(TAG, "routeByPrivateZoneLayer layer: $layer, isNoRisk: ${App.isNoRisk}")
        if (App.isPrivateZoneVip) {
            goMainAndFinish()
            return
        }
        when (layer) {
            "RISK" -> {
                if (App.isVip) {
                    goMainAndFinish()
                    return
                }
                viewModel.behaviorAdd(
                    BehaviorTrigger.RISK_CONTROL_GUIDE_SHOWN.value,
                    "other", "userInto", "风控引导页",
                    "风控用户进入引导页", "guide_type-vip_charge",
                    "风控引导-默认VIP充值页", "启动页", ""
                )
                val intent = Intent(this, PrivateZoneActivity::class.java)
                intent.putExtra("forcePay", true)
                startActivity(intent)
                finish()
            }
            "LOW_VALUE", "HIGH_VALUE" -> goMainAndFinish()
            else -> goMainAndFinish()
        }
    }

    /**
     * Starts the next screen and then finishes, so Back does not return to the splash.
     */
    private fun goMainAndFinish() {
        selectGender()
        finish()
    }

    /**
     * The observers chain in order: configuration, then login or token check, then openApp and
     * findUserInfo.
     */
    override fun initObserver() {
        viewModel.allConfigResult.observe(this) { data ->
            LogUtil.d(TAG, "systemInfoResult: $data")
            // Set first so that later resumes stop reloading configuration.
            initAllConfigSuccess = true
            data.sys?.ad?.let {
                // Replaces the global ad config only when the response has an ad section;
                // otherwise the previous config stays.
                Config.adConfig = it
            }
            adData = data.advertisement
            adId = data.sys?.ad?.id ?: "0"
            SpUtil.putInt(this, "LOOK_ADS", 1)
            // On this path the fragment is built from the fresh response instead of the cached
            // data.
            splashFragment = SplashFragment.newInstance(
                SplashAdData(
                    adData?.numberOfAds ?: 3,
                    adData?.imageJson,
                    adData?.progressImageJson,
                    adData?.imageAdCountJson,
                    adData?.titleOfAds,
                    adData?.isMinor == "0",
                    adData?.buttonCooldown ?: 500L,
                    adData?.floatingTrafficDownloadUrl,
                    adData?.floatingTrafficIcon,
                    adData?.adultPromptText
                ), false
            )
            splashFragment?.setSplashEventListener(splashListener)
            switchFragment(splashFragment)
            val token = SpUtil.getString(this, "TOKEN")
            LogUtil.d(TAG, "token empty: ${TextUtils.isEmpty(token)}")
            // No stored token means a fresh login. A stored one is validated first, and an invalid
            // result falls back to login. Both success paths then call openApp followed by
            // findUserInfo.
            if (TextUtils.isEmpty(token)) {
                handleLogin()
            } else {
                viewModel.loginValid()
            }
        }
        // An invalid result falls back to a fresh login. A valid one continues straight to openApp
        // and user info.
        viewModel.loginValidResult.observe(this) { data ->
            LogUtil.d(TAG, "loginValidResult: $data")
            if (data.valid.not()) {// token 过期
                handleLogin()
            } else {
                viewModel.openApp()
                //调用用户信息接口
                viewModel.findUserInfo()
            }
        }
        // Every login result continues the chain, whatever its content.
        viewModel.loginResult.observe(this) { data ->
            LogUtil.d(TAG, "loginResult: $data")
            viewModel.openApp()
            //再调用用户信息接口
            viewModel.findUserInfo()
        }
        // Only logs; the user-info result does not change routing here.
        viewModel.userInfoResult.observe(this) { data ->
            LogUtil.d(TAG, "userInfoResult: $data")
            LogUtil.d(TAG, "isNoRisk : ${App.isNoRisk}")
        }
        viewModel.openAppResult.observe(this) {
            LogUtil.d(TAG, "openAppResult: $it")
            viewModel.behaviorAdd(
                BehaviorTrigger.COMIC_USER_INTRO_PRE_AD_PAGE.value,
                "other",
                "userInto", "广告页",
                "ad-广告",
                "",
                "",
                "启动页", ""
            )
        }
    }

    /**
     * Sends an empty box id when the device has none, and "0" when no ad id is known.
     */
    private fun handleLogin() {
        viewModel.login(DeviceIDManager.boxId.orEmpty(), adId ?: "0")
    }


    /**
     * Passes hasLookAdNum + 1 as the number of this ad, so after 2 watched ads this one is 3. The
     * delegate also receives the base loading dialog.
     */
    internal fun showRewardedVideoAd(hasLookAdNum: Int) {
        AdShowManager.showRewardAd(
            this, object : RewardAdStateDelegate(
                adsViewModel,
                AdTrigger.OUT_REWARDED.value, adGroupId, true, hasLookAdNum + 1, getLoadingDialog()
            ) {
                // Scoped to this one ad. It becomes true only on a valid reward, so closing early
                // never advances the fragment's count.
                var isComplete = false
                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    // Callbacks are removed before the count is raised.
                    splashFragment?.removeCallback()
                    if (isComplete) {
                        splashFragment?.addNum()
                    }
                    // Once complete has stored FIRST_LOOK_ADS, every later close offers the tip
                    // dialog: open VIP, or watch another ad.
                    if (
                        SpUtil.getBoolean(
                            this@SplashAdsActivity, "FIRST_LOOK_ADS", false
                        )
                    ) {
                        tipDialog.setTipListener(object : TipDialog.TipListener {
                            override fun close() {
                                viewModel.behaviorAdd(
                                    BehaviorTrigger.COMIC_FRONT_ADS_VIP.value,
                                    "other",
                                    "userClick", "广告页",
                                    BehaviorTrigger.COMIC_FRONT_ADS_VIP.desc,
                                    BehaviorTrigger.COMIC_FRONT_ADS_VIP.desc,
                                    "前置广告开通会员", "启动页", ""
                                )
                                // These static flags are read by MainActivity. This activity is
                                // not finished here.
                                MainActivity.goVip = true
                                MainActivity.splashGoVip = true
                                startActivity(Intent(this@SplashAdsActivity, MainActivity::class.java))
                            }

                            override fun sure() {
                                // Replays an ad using the fragment's current count, or 0 if the
                                // fragment is gone.
                                showRewardedVideoAd(splashFragment?.hasLookAdNum ?: 0)
                            }

                        })
                        tipDialog.show()
                    }
                    // An interstitial follows only when AppDataManager allows it. It gets
                    // hasLookAdNum, not the +1 value.
                    if (AppDataManager.shouldShowCombineIntersAd()) {
                        AdShowManager.showIntersAd(this@SplashAdsActivity, object : IntersAdStateDelegate(adsViewModel, AdTrigger.OUT_REWARDED.value, adGroupId, true, hasLookAdNum) {
                        }, App.isVip)
                    }
                }

                override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
                    super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                    // Only a valid reward marks the ad as complete; invalid callbacks leave
                    // isComplete false.
                    if (isRewardValid) {
                        isComplete = true
                    }
                }
            }, App.isVip
        )
    }

    /**
     * Without KEY_COUPON_SHOW the user picks a gender first. With it, the TEENAGER flag chooses
     * TeenagerMainActivity over MainActivity.
     */
    private fun selectGender() {
        if (SpUtil.getBoolean(this, "KEY_COUPON_SHOW")) {
            if (SpUtil.getBoolean(this, "TEENAGER", false)) {
                startActivity(Intent(this, TeenagerMainActivity::class.java))
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
        } else {
            startActivity(Intent(this, GenderSelectActivity::class.java))
        }
    }

    /**
     * Adds to frame_layout instead of replacing, so each call stacks another fragment. The caller
     * must pass a non-null fragment, because !! throws on null.
     */
    private fun switchFragment(targetFragment: Fragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.frame_layout, targetFragment!!)
        transaction.commit()
    }

    /**
     * Preloads the rewarded ad first and the interstitial 300 ms later.
     */
    private fun preLoad() {

        //预加载广告
        AdShowManager.preRewardAd(this)
        getMainHandler().postDelayed({
            AdShowManager.preIntersAd(this)
        }, 300)

    }

    /**
     * Retries configuration on every resume until it succeeds, and refreshes the fragment each
     * time it returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume")
        if (initAllConfigSuccess.not()) {
            viewModel.loadAllConfiguration()
        }
        splashFragment?.updata()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the fragment's callbacks so none run against the destroyed activity.
        splashFragment?.removeCallback()
    }
}
