/*
 * Runs the launch screen. It stores channel extras from the launch intent and requests
 * configuration. It then validates a stored token, or logs in once a device box id arrives, and
 * finally routes the user. Control passes through LiveData observers in a chain: config result,
 * then login or token validation, then openApp and findUserInfo, then userInfoResult. At that
 * point the user either sees a splash ad (when App.isNoRisk) or goes to goMain. A progress ticker
 * and the ad callbacks can each call goMain, so the jumped flag lets only one of them navigate.
 * For risk users, riskRouteDone lets only the first of the private-zone fetch and its timeout
 * finish the route.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.Config
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.SplashAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.DeviceIDManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.GlideUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.NetworkUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.mainHandler
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AdData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ProductSourceInfo
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivitySplashBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.PrivateZoneActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.SplashViewModel
import com.cssky.adadapter.model.AdEcpmInfo
import com.cssky.splash.util.SplashMediaLoader

class SplashActivity : BaseActivity<ActivitySplashBinding, SplashViewModel>(),
    View.OnClickListener {

    private val TAG = "SplashActivity"

    /**
     * Set by goMain once the network check passes; later calls from the ticker or ad callbacks
     * then return early.
     */
    private var jumped = false

    /**
     * Holds config.advertisement; if it is still null when goMain runs, a default with statusType
     * "3" replaces it.
     */
    private var adData: AdData? = null

    /**
     * Becomes true only when the config observer fires, and is forwarded to SplashAdsActivity as
     * an extra.
     */
    private var initAllConfigSuccess = false

    /**
     * Milliseconds before the ticker forces goMain; the bar shows updatePBTime / 70, so 7000 maps
     * to 100.
     */
    private val TIME_MAX = 7000

    /**
     * How long routeRiskUser waits for fetchPrivateZoneLayer before routing with the cached VIP
     * flags.
     */
    private val RISK_ROUTE_TIMEOUT_MS = 3000L
    /**
     * Login is started only from the config path, so it sends config.sys.ad.id, or "0" when that
     * id is missing.
     */
    private var adId = "0"

    private var loginPollingRunnable: Runnable? = null
    /**
     * Set by the first finishRiskRoute call, so the fetch callback and the timeout cannot both
     * route.
     */
    private var riskRouteDone = false

    override fun getViewBinding(): ActivitySplashBinding =
        ActivitySplashBinding.inflate(layoutInflater)

    override fun getViewModelClass() = SplashViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIncomingIntent(intent)
    }

    /**
     * A ProductSourceInfo is built only when the intent has "sourceType"; missing sibling extras
     * become empty strings, and intents without it leave any stored info as it was.
     */
    private fun handleIncomingIntent(receivedIntent: Intent?) {
        LogUtil.d(TAG, "handleIncomingIntent -> $receivedIntent")

        receivedIntent?.let { intent ->
            // Parse and store channel data
            if (intent.hasExtra("sourceType")) {
                val productSourceInfo = ProductSourceInfo(
                    sourceType = intent.getStringExtra("sourceType") ?: "",
                    currentType = intent.getStringExtra("currentType") ?: "",
                    sourceChannelId = intent.getStringExtra("sourceChannelId") ?: "",
                    sourceSubChannelId = intent.getStringExtra("sourceSubChannelId") ?: "",
                    productCommission = intent.getStringExtra("productCommission") ?: ""
                )
                LogUtil.d(TAG, "productSourceInfo: $productSourceInfo")
                AppDataManager.setProductSourceInfo(productSourceInfo)
            }
        } ?: LogUtil.e(TAG, "Received null intent")
    }

    /**
     * Elapsed ticker time in ms, advanced by 100 on each tick.
     */
    private var updatePBTime = 0

    override fun initData() {
        // Starts the config request that drives the whole observer chain, before the ticker is
        // scheduled.
        viewModel.loadAllConfiguration()

        LogUtil.d(TAG, "initData -> ")
        mainHandler.postDelayed(updatePBRunnable, 100)

        App.instance.initWebAd(bgWebView)
    }

    private fun startLogin() {
        // Login waits for the box id callback; the value it passes is ignored, and triggerLogin
        // reads DeviceIDManager.boxId instead, using "" when that is null.
        DeviceIDManager.getBoxIdAsync(object : DeviceIDManager.SmRiskListence {
            override fun getBoxId(boxId: String) {
                handleLogin()
            }
        })
    }

    override fun initObserver() {
        viewModel.allConfigResult.observe(this) { config ->
            LogUtil.d(TAG, "systemInfoResult: $config")
            initAllConfigSuccess = true

            config.sys?.ad?.let {
                Config.setAdConfig(adConfig = it)
            }
            App.instance.initADSDK {
                LogUtil.d(TAG, "adSdk init success...")
            }
            adData = config.advertisement

            adId = config.sys?.ad?.id ?: "0"
            // Written on every config delivery, before the login decision.
            SpUtil.putInt(this, "LOOK_ADS", 1)

            // The logo is hidden only from the image-load callback, so it stays visible when
            // openScreenImage is null.
            config.advertisement?.let { ad ->
                ad.openScreenImage?.let { url ->
                    GlideUtil.loadImage(this, url, binding.loadImg) {
                        binding.logo.visibility = View.GONE
                    }
                }
            }

            config.advertisement?.let { ad ->
                val urls = mutableListOf<String?>().apply {
                    add(ad.openScreenImage)
                    addAll(ad.imageJson ?: emptyList())
                    addAll(ad.progressImageJson ?: emptyList())
                }
                SplashMediaLoader.preloadSplashImages(this, urls)
            }
            val token = App.token
            LogUtil.d(TAG, "token: $token")
            // An empty token starts a fresh login; otherwise the server validates the token, and
            // loginValidResult falls back to login if it is invalid.
            if (token.isEmpty()) {
                startLogin()
            } else {
                viewModel.loginValid()
            }
        }

        viewModel.loginValidResult.observe(this) { result ->
            LogUtil.d(TAG, "loginValidResult: $result")
            if (result.valid.not()) {
                // The stale token is cleared before logging in again.
                viewModel.clearToken()
                startLogin()
            } else {
                viewModel.openApp()
                viewModel.findUserInfo()
                if (result.isInitUmid) {
                    // Errors from UM init are logged and swallowed so routing still continues.
                    try {
                        DeviceIDManager.initUMConfigure()
                    } catch (e: Exception) {
                        LogUtil.e(TAG, "initUMConfigure error: ${e.message}")
                    }
                }
            }
        }

        viewModel.loginResult.observe(this) { user ->
            LogUtil.d(TAG, "loginResult: $user")
            // Only a fresh login marks first open as done and fetches product source info; a
            // validated token skips both.
            SpUtil.putBoolean(this, "KEY_FIRST_OPEN", false)

            viewModel.openApp()
            viewModel.findUserInfo()
            viewModel.fetchProductSourceInfo()
            if (user.umInit) {
                try {
                    DeviceIDManager.initUMConfigure()
                } catch (_: Exception) {
                }
            }
            // Only non-empty ids are saved, so an empty id keeps the value stored earlier.
            if (user.channelId.isNullOrEmpty().not()) {
                SpUtil.putString(this, "KEY_CHANNEL", user.channelId)
                LogUtil.d(TAG, "channel saved: ${user.channelId}")
            }
            if (user.subChannelId.isNullOrEmpty().not()) {
                SpUtil.putString(this, "KEY_SUB_CHANNEL_ID", user.subChannelId)
                LogUtil.d(TAG, "subChannelId saved: ${user.subChannelId}")
            }
        }

        viewModel.productSourceInfoResult.observe(this) { info ->
            LogUtil.d(TAG, "productSourceInfoResult: $info")
            // Server data overwrites any ProductSourceInfo that handleIncomingIntent stored from
            // the intent.
            AppDataManager.setProductSourceInfo(info)
        }

        viewModel.userInfoResult.observe(this) {
            LogUtil.d(TAG, "userInfoResult: $it")
            LogUtil.d(TAG, "isNoRisk : ${App.isNoRisk}")
            // No-risk users see the splash ad, whose fail and close callbacks lead to goMain;
            // other users go straight to goMain.
            if (App.isNoRisk) {
                showSplashAd()
            } else {
                goMain()
            }
        }

        viewModel.openAppResult.observe(this) {
            LogUtil.d(TAG, "openAppResult: $it")
        }

        viewModel.errorState.observe(this) {
            LogUtil.d(TAG, "errorState: $it")
        }
    }

    private fun handleLogin() {
        triggerLogin(0)
    }

    private fun triggerLogin(loginType: Int) {
        val oaid = DeviceIDManager.oaid ?: ""
        val umid = DeviceIDManager.umid ?: ""
        val boxId = DeviceIDManager.boxId ?: ""

        LogUtil.d(TAG, "triggerLogin source=$loginType oaid=${oaid.isNotEmpty()} umid=${umid.isNotEmpty()} boxId=${boxId.isNotEmpty()}")

        // loginType is only logged, and oaid and umid are logged only as presence flags; the
        // request itself sends boxId, adId and true.
        viewModel.loginByIdentity(boxId, adId, true)
    }

    /** 跳转主页面 */
    private fun goMain() {
        LogUtil.d(TAG, "goMain -> ")

        // The bar is filled and the ticker stopped before the guards, so even a blocked jump
        // leaves no ticking timer.
        binding.progressBar.progress = 100

        mainHandler.removeCallbacks(updatePBRunnable)

        // 检测网络是否已连接
        if (NetworkUtil.isNetworkAvailable(applicationContext).not()) {
            // This returns before jumped is set, so a later goMain call can still navigate once
            // the network is back.
            ToastUtil.showMessage("网络未连接")
            return
        }

        if (jumped == true) {
            return
        }

        // 设置跳转标识
        jumped = true

        // 判断是否需要显示开屏广告
        if (adData == null) {
            // Example: a config with no advertisement yields numberOfAds 3 and statusType "3", so
            // the ad check below still runs.
            adData = AdData().apply {
                numberOfAds = 3
            }

            adData?.statusType = "3"
        }

        // 如果显示开屏广告且不是VIP用户，跳转开屏广告Activity
        if (adData?.statusType == "3") {
            // 判断是否是vip用户
            val isVip = App.isVip
            // 是否为非风控用户
            val isNoRisk = App.isNoRisk
            LogUtil.d(TAG, "isVip: $isVip, isNoRisk: $isNoRisk, hasUserInfo: ${App.hasUserInfo()}")

            // isShowFrontAd receives false here, because isVip is already known to be false on
            // this branch; when any condition fails, flow falls through to routeAfterSplash.
            if (isNoRisk && isVip.not() && AppDataManager.isShowFrontAd(isVip)) {
                // 跳转开屏广告Activity
                startActivity(
                    Intent(this, SplashAdsActivity::class.java)
                        .putExtra("initAllConfigSuccess", initAllConfigSuccess)
                )
                finish()
                return
            }
        }

        routeAfterSplash()
    }

    private fun routeAfterSplash() {
        // No-risk users pick a gender or go to main, and this activity finishes at once; risk
        // users finish later in routeRiskUser or finishRiskRoute.
        if (!App.isNoRisk) {
            routeRiskUser()
            return
        }
        selectGender()
        finish()
    }

    /** 风控用户路由：先判断私密区VIP，再判断首页VIP */
    private fun routeRiskUser() {
        LogUtil.d(TAG, "routeRiskUser: isPrivateZoneVip: ${App.isPrivateZoneVip}, isVip: ${App.isVip}")
        if (App.token.isBlank()) {
            // token为空：不等待私密区层级，直接走选择性别逻辑。
            selectGender()
            finish()
            return
        }
        // The timeout is posted before the fetch starts, so whichever finishes first routes the
        // user and the other is ignored.
        mainHandler.postDelayed(riskRouteTimeoutRunnable, RISK_ROUTE_TIMEOUT_MS)
        App.instance.fetchPrivateZoneLayer {
            finishRiskRoute(false)
        }
    }

    /**
     * On timeout, routing uses the VIP flags already in App; fromTimeout is only logged.
     */
    private val riskRouteTimeoutRunnable = Runnable {
        LogUtil.w(TAG, "routeRiskUser timeout, fallback with cached vip state")
        finishRiskRoute(true)
    }

    private fun finishRiskRoute(fromTimeout: Boolean) {
        LogUtil.d(TAG, "finishRiskRoute fromTimeout: $fromTimeout, isPrivateZoneVip: ${App.isPrivateZoneVip}, isVip: ${App.isVip}")
        // Skips routing once a route is done or the activity is going away, so no activity starts
        // from a dead screen.
        if (riskRouteDone || isFinishing || isDestroyed) {
            return
        }
        riskRouteDone = true
        mainHandler.removeCallbacks(riskRouteTimeoutRunnable)
        // Either VIP flag opens the comic main screen; otherwise a guide behavior event is
        // recorded and PrivateZoneActivity opens with forcePay true.
        if (App.isPrivateZoneVip || App.isVip) {
            goComicMain()
        } else {
            viewModel.behaviorAdd(
                triggerPoint = BehaviorTrigger.RISK_CONTROL_GUIDE_SHOWN.value,
                behaviorModule = "other",
                behaviorType = "userInto",
                behaviorTarget = "风控引导页",
                behaviorTargetType = "风控用户进入引导页",
                contentName = "guide_type-vip_charge",
                contentDetail = "风控引导-默认VIP充值页",
                referer = "启动页",
                behaviorDetail = ""
            )
            startActivity(
                Intent(this, PrivateZoneActivity::class.java)
                    .putExtra("forcePay", true)
            )
            finish()
        }
    }

    private fun goComicMain() {
        // The TEENAGER preference, defaulting to false, picks the teenager main screen over
        // MainActivity.
        if (SpUtil.getBoolean(this, "TEENAGER", false)) {
            startActivity(Intent(this, TeenagerMainActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    /**
     * Created lazily, and the shared App.adsViewModel is handed to the ad state delegate.
     */
    private val adsViewModel by lazy { App.adsViewModel }

    private fun showSplashAd() {
        LogUtil.d(TAG, "showSplashAd")

        AdShowManager.showSplashAd(this,
            binding.openAds,
            object :
                SplashAdStateDelegate(viewModel = adsViewModel, trigger = AdTrigger.LOAD_SPLASH.value) {
                override fun onLoadSuccess(adEcpmInfo: AdEcpmInfo?) {
                    // Each callback calls super first so the delegate's own handling runs; a null
                    // adEcpmInfo only skips the log.
                    super.onLoadSuccess(adEcpmInfo)
                    adEcpmInfo ?: return
                    LogUtil.d(TAG, "loadSuccess: $adEcpmInfo")
                }

                override fun onLoadFail(errMsg: String) {
                    super.onLoadFail(errMsg)
                    LogUtil.d(TAG, "loadFail")
                    // A failed load still preloads a reward ad before routing.
                    AdShowManager.preRewardAd(this@SplashActivity)
                    goMain()
                }

                override fun onShowSuccess(adEcpmInfo: AdEcpmInfo?) {
                    super.onShowSuccess(adEcpmInfo)
                    if (adEcpmInfo != null) LogUtil.d(TAG, "showSuccess: $adEcpmInfo")
                    // Stopping the ticker here keeps the 7000 ms limit from calling goMain while
                    // the ad is on screen.
                    binding.progressBar.visibility = View.GONE
                    binding.logo.visibility = View.GONE
                    mainHandler.removeCallbacks(updatePBRunnable)

                    AdShowManager.preRewardAd(this@SplashActivity)
                }

                override fun onShowFail(errMsg: String) {
                    super.onShowFail(errMsg)
                    LogUtil.d(TAG, "showFail: $errMsg")
                    goMain()
                }

                override fun onAdClick(adEcpmInfo: AdEcpmInfo?) {
                    super.onAdClick(adEcpmInfo)
                    LogUtil.d(TAG, "clickAd")
                }

                override fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo?) {
                    // Closing the ad is the normal exit from the ad into routing.
                    super.onAdClose(closeType, adEcpmInfo)
                    LogUtil.d(TAG, "onAdClose")
                    // 广告关闭 跳转正常逻辑
                    goMain()
                }
            })
    }

    private val updatePBRunnable = object : Runnable {
        override fun run() {
            updatePBTime += 100
            // Example: after 35 ticks updatePBTime is 3500 and progress is 50; on tick 70 it
            // reaches 7000, goMain runs and nothing is reposted.
            binding.progressBar.progress = updatePBTime / 70
            if (updatePBTime >= TIME_MAX) {
                goMain()
            } else {
                mainHandler.postDelayed(this, 100)
            }
        }
    }

    /** 跳转男女选择 */
    private fun selectGender() {
        // 已经领取过券，判断是否是青少年模式
        if (SpUtil.getBoolean(this, "KEY_COUPON_SHOW")) {
            // 进入青少年模式
            if (SpUtil.getBoolean(this, "TEENAGER", false)) {
                // When the coupon flag is set, gender choice is skipped. This method never calls
                // finish itself; each caller finishes after it.
                startActivity(Intent(this, TeenagerMainActivity::class.java))
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
            return
        }
        // With KEY_COUPON_SHOW unset, which is its default, every new user is sent to gender
        // selection.
        startActivity(Intent(this, GenderSelectActivity::class.java))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing both runnables and the device listener stops late callbacks from routing a
        // destroyed activity.
        mainHandler.removeCallbacks(updatePBRunnable)
        mainHandler.removeCallbacks(riskRouteTimeoutRunnable)
        DeviceIDManager.cleanListener()
        loginPollingRunnable?.let { mainHandler.removeCallbacks(it) }
    }

    /**
     * Required by View.OnClickListener, but clicks do nothing on this screen.
     */
    override fun onClick(v: View) {}

    /**
     * Hides the global floating button on the splash screen.
     */
    override fun shouldShowGlobalFab(): Boolean = false
}
