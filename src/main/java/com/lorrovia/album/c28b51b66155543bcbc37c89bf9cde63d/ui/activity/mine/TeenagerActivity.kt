/*
 * Switches teen mode on or off. The flag is read from SpUtil once in initData and sets both
 * labels. The button writes the opposite value, then starts the other home screen in a fresh task
 * and closes this page.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.content.Intent
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityTeenagerBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.TeenagerMainActivity

/** Turns teen mode (SP "TEENAGER") on or off; the app then restarts on the matching home screen. */
class TeenagerActivity : BaseActivity<ActivityTeenagerBinding, BaseViewModel>() {
    override fun getViewBinding() = ActivityTeenagerBinding.inflate(layoutInflater)
    override fun getViewModelClass() = BaseViewModel::class.java

    override fun initData() {
        setupWindowInsetsForTopBar()
        // Read once; both labels and the button's action come from this value.
        val on = SpUtil.getBoolean(this, "TEENAGER", false)
        binding.status.text = if (on) "青少年模式已开启" else "青少年模式未开启"
        binding.button.text = if (on) "关闭青少年模式" else "开启青少年模式"
        binding.back.setOnClickListener { finish() }
        binding.button.setOnClickListener {
            // The new value is written before the home screen starts, so that screen already sees
            // the new mode.
            SpUtil.putBoolean(this, "TEENAGER", !on)
            // Turning the mode off (on is true) leads to MainActivity, and turning it on leads to
            // TeenagerMainActivity.
            val home = if (on) MainActivity::class.java else TeenagerMainActivity::class.java
            // NEW_TASK with CLEAR_TASK clears every activity in the task, so back cannot return to
            // screens of the old mode.
            startActivity(Intent(this, home).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }

    /**
     * The global floating button stays hidden on this page.
     */
    override fun shouldShowGlobalFab() = false
}
