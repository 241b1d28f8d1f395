/*
 * Shows a vertical list of groups from the view model's teenagerListResult in a RecyclerView, and
 * turns list taps into navigation. A tap on a child entry opens ComicDetailsActivity with the
 * child's id and fixed source labels; the adapter's "more" action opens TeenagerDetailsActivity
 * with the group's name. initData builds and attaches the adapter, then asks the view model for
 * the list and the user info. Back presses are taken over so that two presses less than two
 * seconds apart end the whole process.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.TeenagerItem
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.TeenagerMainData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityTeenagerMainBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.comic.ComicDetailsActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine.TeenagerActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.TeenagerMainAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.TeenagerMainViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.umeng.analytics.MobclickAgent

import java.io.Serializable
import kotlin.system.exitProcess

class TeenagerMainActivity : BaseActivity<ActivityTeenagerMainBinding, TeenagerMainViewModel>(),View.OnClickListener {
    /**
     * Stays null until initData creates it; the observer uses safe calls, so a list result that
     * arrives while this is null is not shown.
     */
    private var teenagerMainAdapter : TeenagerMainAdapter? =null
    override fun initObserver() {
        super.initObserver()
        viewModel.teenagerListResult.observe(this) {
            LogUtil.d(TAG,"teenagerListResult: $it")
            // The new list is handed to the adapter, and then the whole list is redrawn, because
            // no finer-grained change information is passed on.
            teenagerMainAdapter?.setData(it)
            teenagerMainAdapter?.notifyDataSetChanged()
        }
    }

    private val adsViewModel: AdsViewModel by lazy { App.adsViewModel }
    override fun getViewModelClass(): Class<TeenagerMainViewModel> {
        return TeenagerMainViewModel::class.java
    }
    override fun getViewBinding(): ActivityTeenagerMainBinding {
        return ActivityTeenagerMainBinding.inflate(layoutInflater)
    }

    override fun initData() {
        super.initData()
        
        setupWindowInsetsForTopBar()
        setupBackPressedCallback()

        // The adapter is created and attached before the list request below, so a result delivered
        // after that request has an adapter to fill.
        teenagerMainAdapter = TeenagerMainAdapter(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = teenagerMainAdapter
        teenagerMainAdapter?.setOnItemClickListener(object :TeenagerMainAdapter.OnItemClickListener{
            override fun onItemClick(view: View, selectRow: Int, selectPos: Int,item:TeenagerMainData?,
                                     children: TeenagerItem?
            ) {
                // Taps on a row that has no child entry carry a null children value and do
                // nothing.
                children?.let {
                    val context = this@TeenagerMainActivity
                    // A null id matches none of the when branches below, so the "id" extra is then
                    // left out rather than put as null.
                    val pairs = arrayOf<Pair<String, Any?>>(
                        Pair("id", it.id),
                        Pair("clickSource", "青少年首页"),
                        Pair("source", "青少年首页"),
                    )
                    val intent = Intent(context, ComicDetailsActivity::class.java)
                    // Only supported value types are put as extras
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
                    context.startActivity(intent)
                }

            }

            override fun more(item: TeenagerMainData?) {
                val context = this@TeenagerMainActivity
                // When item is null the name is null, it matches no branch, and
                // TeenagerDetailsActivity starts with no "name" extra.
                val (key, value) = Pair<String, Any?>("name", item?.name)
                val intent = Intent(context, TeenagerDetailsActivity::class.java)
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
                context.startActivity(intent)
            }
        })

        // Opens TeenagerActivity on top of this screen without finishing it.
        binding.tvExit.setOnClickListener {
            startActivity(Intent(this, TeenagerActivity::class.java))
        }
        // Both requests run on every initData; the list result reaches the screen only through the
        // teenagerListResult observer.
        viewModel.teenagerList()
        viewModel.getFindUserInfo()
    }

    override fun onClick(view: View) {

    }
    /**
     * The value starts at 0, so the first press always gives a difference of at least exitInterval
     * and only shows the prompt.
     */
    private var backPressedTime: Long = 0
    private val exitInterval = 2000L

    private fun setupBackPressedCallback() {
        // Tied to this activity's lifecycle and created enabled, so it replaces the default
        // finish-on-back for as long as the activity is active.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val currentTime = System.currentTimeMillis()
                // Example: a press at 10000 ms stores 10000; a press at 11500 ms gives 1500 < 2000
                // and exits; a press at 12500 ms would give 2500, show the prompt again and store
                // 12500.
                if (currentTime - backPressedTime >= exitInterval) {
                    backPressedTime = currentTime
                    ToastUtil.showMessage("再按一次退出应用")
                } else {
                    // The order matters: the analytics SDK and the view model are told first, then
                    // every activity in the task is finished, and exitProcess(0) ends the process,
                    // so nothing after it runs.
                    MobclickAgent.onKillProcess(this@TeenagerMainActivity)
                    viewModel.closeApp()
                    finishAffinity()
                    exitProcess(0)
                }
            }
        })
    }

    private val TAG="TeenagerMainActivity"
}
