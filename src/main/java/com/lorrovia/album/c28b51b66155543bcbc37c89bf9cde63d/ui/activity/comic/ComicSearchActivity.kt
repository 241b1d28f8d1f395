/*
 * Runs comic searches from typed text, preset author labels or hot-search labels, and shows the
 * results in a vertical list. Each entry path sets isSpecialSearch, calls startSearch and then
 * destroyAds. For comic VIP users startSearch asks ComicSearchViewModel for results directly; for
 * others it first plays a rewarded ad and asks only once the ad closes with the reward earned.
 * Results come back through homeComicSearchResult, whose observer swaps the label sections for the
 * list. For an empty result from a preset label, a non-VIP user gets an upgrade dialog that can
 * either restore the labels or send them to MainActivity.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.BannerAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.adaction.RewardAdStateDelegate
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ComicData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SearchHotListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityComicSearchBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.comic.SearchAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.SearchTipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.comic.SearchVipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.comic.ComicSearchViewModel
import com.cssky.adadapter.model.AdEcpmInfo
import java.io.Serializable
import java.util.Collections

class ComicSearchActivity :BaseActivity<ActivityComicSearchBinding,ComicSearchViewModel>(){

    private val TAG = "ComicSearchActivity"
    /**
     * Taken lazily from App so the banner and reward delegates in this screen all report to the
     * same ads view model.
     */
    private val adsViewModel:AdsViewModel by lazy { App.adsViewModel }
    private lateinit var searchAdapter: SearchAdapter
    /**
     * True only while the latest search came from the preset specialLabel list; the result
     * observer reads it to decide on the VIP dialog.
     */
    private var isSpecialSearch = false

    override fun getViewBinding(): ActivityComicSearchBinding {
        return ActivityComicSearchBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ComicSearchViewModel> {
        return ComicSearchViewModel::class.java
    }

    override fun initData() {
        super.initData()
        binding.topView.title.text = "搜索"
        binding.topView.back.setOnClickListener { finish() }
        searchAdapter = SearchAdapter(this)
        binding.recyclerView.adapter = searchAdapter
        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.searchEt.imeOptions = EditorInfo.IME_ACTION_SEARCH
        binding.searchEt.inputType = InputType.TYPE_CLASS_TEXT
        // Returns true only for the search action, so any other editor action still gets its
        // default handling.
        binding.searchEt.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                LogUtil.d(TAG,"searchEt: "+binding.searchEt.text)
                //关闭键盘
                val inputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(binding.searchEt.windowToken, 0)
                // The trim predicate drops every leading and trailing char up to and including the
                // space, control chars included; for example " ab\t" becomes "ab".
                val trim: String = binding.searchEt.text.toString().trim { it <= ' ' }
                // Needs at least two chars after trimming: "ab" searches, while "a" or blank input
                // shows the toast and sends nothing.
                if (trim.isNotEmpty() && trim.length > 1) {
                    isSpecialSearch = false
                    startSearch(trim)
                    // The banner is removed as soon as a search starts, even when the request
                    // still waits on a rewarded ad.
                    destroyAds()
                } else {
                    Toast.makeText(this, "请输入至少两个关键字", Toast.LENGTH_SHORT).show()
                }
                true
            }else{
                false
            }
        }
        initAds()

        // 获取热搜
        viewModel.getHomeSearchRanking()
        // 推荐词条
        val datas: ArrayList<SearchHotListData> = ArrayList()
        // A fixed set of preset keywords; the second argument of each entry runs from 1 to 6.
        datas.add(SearchHotListData("木瓜黄",1))
        datas.add(SearchHotListData("水千丞",2))
        datas.add(SearchHotListData("巫哲",3))
        datas.add(SearchHotListData("北南",4))
        datas.add(SearchHotListData("乐可",5))
        datas.add(SearchHotListData("董卓",6))
        // The lambda's last expression, the keyword, is handed back to setLabels for each label.
        binding.specialLabel.setLabels(datas) { label, position, data ->
            label.setOnClickListener {
                // Set before startSearch so the result observer can tell a preset label search
                // from others, which clear it.
                isSpecialSearch = true
                binding.searchEt.setText(data.searchKeyword)
                // The click is logged before the search so it is recorded whether or not the ad
                // gate lets the search through.
                viewModel.behaviorAdd(BehaviorTrigger.COMIC_PRODUCT_COMIC_HOT_SEARCH_CLICK.value,
                    "other", "userClick", "搜索页", "搜索", "", data.searchKeyword,
                    "搜索页", "")
                startSearch(data.searchKeyword)
                destroyAds()
            }
            data.searchKeyword
        }
    }

    override fun initObserver() {
        super.initObserver()
        //homeSearchRankingResult
        viewModel.homeSearchRankingResult.observe(this){
            LogUtil.d(TAG,"homeSearchRankingResult: $it")
            // Sorts the emitted list itself in descending searchCount order, so counts 3, 10, 7
            // become 10, 7, 3; the list must be mutable.
            Collections.sort(it) { o1, o2 -> o2.searchCount.compareTo(o1.searchCount) }
            binding.label.setLabels(it) { label, position, data ->
                label.setOnClickListener {
                    // Clears the flag so an empty result from a hot label never opens the VIP
                    // dialog.
                    isSpecialSearch = false
                    binding.searchEt.setText(data.searchKeyword);
                    startSearch(data.searchKeyword)
                    destroyAds()
                }
                data.searchKeyword
            }
        }
        //homeComicSearchResult
        viewModel.homeComicSearchResult.observe(this){
            LogUtil.d(TAG,"homeComicSearchResult: $it")
            // Every result, even an empty one, hides both label sections and shows the list.
            binding.recyclerView.visibility = View.VISIBLE
            binding.hotLayout.visibility = View.GONE
            binding.specialLayout.visibility = View.GONE
            // setBg reads searchAdapter.list, so the adapter must get the new data before setBg
            // runs.
            searchAdapter.setData(it)
            searchAdapter.notifyDataSetChanged()
            setBg()

            // 系列搜索
            if (isSpecialSearch && it.isEmpty() && !App.isVip()){ // 开通vip弹窗，空结果下非vip显示
                val vipDialog = SearchVipDialog(this)
                vipDialog.setOnCloseListener {
                    viewModel.behaviorAdd(BehaviorTrigger.COMIC_SEARCH_VIP_MASK_CLOSE.value,
                        "other", "userClose", "搜索页", "关闭开通vip弹窗", "", "", "搜索页", "")

                    // Closing the dialog undoes the result layout: labels come back, and the empty
                    // list and its background are hidden.
                    binding.hotLayout.visibility = View.VISIBLE
                    binding.specialLayout.visibility = View.VISIBLE
                    binding.recyclerView.visibility = View.GONE
                    binding.bgImg.visibility = View.GONE
                }
                vipDialog.setOnContentListener {
                    viewModel.behaviorAdd(BehaviorTrigger.COMIC_SEARCH_VIP_MASK_CLICK.value,
                        "other", "userClick", "搜索页", "点击开通vip弹窗", "", "", "搜索页", "")

                    // The flags are set on MainActivity before it starts; this screen then
                    // finishes.
                    MainActivity.goVip = true
                    MainActivity.onlyAliPay = true
                    startActivity(Intent(this,MainActivity::class.java))
                    finish()
                }
                vipDialog.show()
            }
        }
    }

    /**
     * searchAdapter is lateinit and assigned in initData, so initData has to run before this
     * method.
     */
    override fun initClick() {
        super.initClick()
        binding.search.setOnClickListener {
            LogUtil.d(TAG,"search: "+binding.searchEt.text)
            val trim: String = binding.searchEt.text.toString().trim { it <= ' ' }
            if (trim.isNotEmpty() && trim.length > 1) {
                // Only the button path logs the COMIC_SEARCH event; the keyboard search action
                // logs nothing.
                viewModel.behaviorAdd(BehaviorTrigger.COMIC_SEARCH.value,
                    "other", "userClick", "搜索页", "点击搜索按钮", "漫画作品-搜索", trim,
                    "搜索页", "")
                isSpecialSearch = false
                startSearch(trim)
                destroyAds()
            } else {
                Toast.makeText(this, "请输入至少两个关键字", Toast.LENGTH_SHORT).show()
            }
        }
        searchAdapter.setOnItemClickListener(object : SearchAdapter.OnItemClickListener{
            override fun onItemClick(view: View, position: Int,bean:ComicData) {
                viewModel.behaviorAdd(BehaviorTrigger.COMIC_SEARCH.value,
                    "other", "userClick", "搜索页", "点击漫画书", "漫画作品-搜索",
                    bean.name?:"", "搜索页", "")
                // Each value goes into the intent through the putExtra overload matching its
                // runtime type; a null value or a type not listed below adds no extra.
                val pairs = arrayOf<Pair<String, Any?>>("id" to bean.id,
                    "clickSource" to "搜索",
                    "source" to "搜索")
                val intent = Intent(this@ComicSearchActivity, ComicDetailsActivity::class.java)
                // 按值类型放入 extra
                for ((key, value) in pairs) {
                    when (value) {
                        is String -> intent.putExtra(key, value)
                        is Int -> intent.putExtra(key, value)
                        is Long -> intent.putExtra(key, value)
                        is Boolean -> intent.putExtra(key, value)
                        is Float -> intent.putExtra(key, value)
                        is Double -> intent.putExtra(key, value)
                        is Bundle -> intent.putExtra(key, value)
                        is Serializable -> intent.putExtra(key, value)
                    }
                }
                startActivity(intent)
            }
        })
    }

    /**
     * Passes App.isComicVip() to AdShowManager along with the container and a delegate tagged with
     * the bottom-banner trigger.
     */
    private fun initAds(){
        AdShowManager.showBannerAd(this,binding.bannerAdView,
            object : BannerAdStateDelegate(adsViewModel,AdTrigger.COMIC_SEARCH_BOTTOM.value){

            },App.isComicVip())
    }

    /**
     * initAds is only called from initData, so once cleared the banner stays gone for the rest of
     * this screen.
     */
    private fun destroyAds(){
        binding.bannerAdView.removeAllViews()
    }

    /**
     * A comic VIP searches at once; anyone else must finish a rewarded ad, and the request is sent
     * from onAdClose.
     */
    private fun startSearch(txt: String){
        if (App.isComicVip()){
            viewModel.getHomeComicSearch(txt)
        }else {
            // 观看激励视频
            viewModel.behaviorAdd(BehaviorTrigger.CLICK_SEARCH_AD_TRIGGER.value,
                "other", "userClick", "搜索页", "搜索触发广告", "漫画作品-搜索-触发广告", txt,
                "搜索页", "")
            // The delegate gets the unlock trigger and the activity's loadingDialog; the search
            // request is tied to the ad closing, not to the reward callback.
            AdShowManager.showRewardAd(this,object : RewardAdStateDelegate(adsViewModel,
                AdTrigger.COMIC_SEARCH_UNLOCK.value, null, false, -1, loadingDialog, false){
                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    // A finished reward unlocks this search.
                    if (isRewardArrived()){
                        viewModel.getHomeComicSearch(txt)
                    }else{
                        viewModel.behaviorAdd(BehaviorTrigger.AD_QUIT_SEARCH.value,
                            "other", "userInto", "搜索页", "ad-搜索广告中途退出",
                            "漫画作品-搜索-广告退出", txt, "搜索页", "")
                        // 广告未完整观看，无法解锁搜索结果，请重新观看广告
                        ToastUtil.showMessage("广告未完整观看，无法解锁搜索结果，请重新观看广告。")
                    }
                }
            },App.isComicVip())

            // Shown right after the ad is requested, with a 2000 ms duration, while the ad loads
            // or plays.
            ToastUtil.showMessage("观看广告免费解锁本次搜索", 2000L)

        }
    }


    /**
     * Builds the dialog text from systemInfoData; the !! calls throw if that data or its system
     * field is null.
     */
    fun showAdsDialog(txt: String) {
        val tipTxt: String
        var cancelTxt: String
        val systemBean = AppDataManager.systemInfoData!!.system!!
        val isShowAd = systemBean.searchBool
        // When searchBool is false, the dialog offers an ad and its second button reads as
        // watching an ad; when true, that button only cancels and look() does nothing.
        if (!isShowAd) {
            tipTxt = "看一则广告完成一次搜索\n开通VIP永久解锁搜索功能"
            cancelTxt = "看广告"
        } else {
            cancelTxt = "取消"
            tipTxt = "开通VIP永久解锁搜索功能"
        }

        val tipDialog = SearchTipDialog(this, "提示", tipTxt, "开通会员", cancelTxt)
        tipDialog.setTipListener(object : SearchTipDialog.TipListener{
            override fun sure() {
                MainActivity.goVip = true
                MainActivity.onlyAliPay = true
                startActivity(Intent(this@ComicSearchActivity, MainActivity::class.java))
            }

            override fun close() {
            }

            override fun look() {
                if (!isShowAd) {
                    AdShowManager.showRewardAd(this@ComicSearchActivity, object : RewardAdStateDelegate(adsViewModel,
                        AdTrigger.COMIC_SEARCH_UNLOCK.value, null, false, -1, loadingDialog, false) {
                        // Set per ad instance, and only by a reward callback whose isRewardValid
                        // is true; onAdClose then decides from it.
                        var isComplete = false
                        override fun onReward(
                            adEcpmInfo: AdEcpmInfo?,
                            transId: String?,
                            isRewardValid: Boolean,
                            rewardType: Int,
                            extraInfo: Bundle?
                        ) {
                            super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                            if (isRewardValid) {
                                isComplete = true
                            }
                        }
                        override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                            super.onAdClose(adEcpmInfo, transId)
                            if (isComplete) {
                                // The logged value joins keyword and eCPM, for example "abc-0"
                                // when adEcpmInfo is null.
                                viewModel.behaviorAdd(
                                    BehaviorTrigger.AD_COMPLETE_SEARCH.value,
                                    "other", "userInto", "搜索页", "ad-搜索解锁广告完成",
                                    "漫画作品-搜索-广告完成解锁", txt + "-" + (adEcpmInfo?.ecpm ?: 0), "搜索页", ""
                                )

                                viewModel.getHomeComicSearch(txt)
                            } else {
                                viewModel.behaviorAdd(BehaviorTrigger.AD_QUIT_SEARCH.value,
                                    "other", "userInto", "搜索页", "ad-搜索广告中途退出",
                                        "漫画作品-搜索-广告退出", txt, "搜索页", "")
                                ToastUtil.showMessage("完整看完广告，就能解锁本次搜索结果哦~")
                            }
                        }
                    }, App.isComicVip())
                }
            }
        })
        tipDialog.show()
    }


    /**
     * The background image is visible only when the adapter's list is empty, as an empty-result
     * cue.
     */
    private fun setBg(){
        if (searchAdapter.list.isEmpty()){
            binding.bgImg.visibility = View.VISIBLE
        }else{
            binding.bgImg.visibility = View.GONE
        }
    }

}
