/*
 * Lets the user pick a gender or skip, sends the choice with the current nickname through
 * GenderSelectViewModel, then opens MainActivity. initData wires the girl, boy, confirm and skip
 * taps and shows a loading dialog before each submit. initObserver reacts to the view model's
 * LiveData: it dismisses the dialog on a blocked submit or a loading error, and moves on only when
 * updateUserInfoResult emits. The chosen value stays in the gender field until toMain copies it
 * into App.instance.userInfo.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.content.Intent
import android.util.Log

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.LoadingState
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityGenderSelectBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.GenderSelectViewModel

class GenderSelectActivity : BaseActivity<ActivityGenderSelectBinding,GenderSelectViewModel>() {

    private val TAG = "GenderSelectActivity"
    /**
     * Null until girl or boy is tapped, and the last tap wins.
     */
    private var gender : String? = null

    override fun getViewBinding(): ActivityGenderSelectBinding {
        return ActivityGenderSelectBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<GenderSelectViewModel> {
        return GenderSelectViewModel::class.java
    }

    override fun initObserver() {
        super.initObserver()
        // Any emitted value is treated as success; it is only logged before navigating.
        viewModel.updateUserInfoResult.observe(this){
            Log.d(TAG, "updateUserInfoResult: $it")
            toMain()
        }
        viewModel.submitBlocked.observe(this){
            Log.d(TAG, "submitBlocked: $it")
            dismissLoadingDialog()
            ToastUtil.showMessage(it)
        }
        viewModel.loadingState.observe(this){
            when(it){
                // Only Error closes the dialog here; on Success it stays open until toMain
                // dismisses it.
                LoadingState.Error -> dismissLoadingDialog()
                LoadingState.Loading -> {

                }
                LoadingState.Success -> {
                    // 可关闭loading
                }
            }
        }
    }


    override fun initData() {
        super.initData()
        // Confirm stays disabled until a gender is chosen, so its "" fallback below is not reached
        // through normal taps.
        binding.button.isEnabled = false
        binding.jump.setOnClickListener {
            showLoadingDialog()
            // Skipping submits the fixed value 未知 and leaves the gender field null.
            viewModel.updateUserInfo(App.instance.userInfo.nickname?:"", "未知")
        }
        binding.girl.setOnClickListener {
            gender = "女"
            binding.button.isEnabled = true
            binding.button.setImageResource(R.drawable.select_gender_true)
            binding.girl.setImageResource(R.drawable.select_girl_true)
            binding.boy.setImageResource(R.drawable.select_boy_false)
        }
        binding.boy.setOnClickListener {
            gender = "男"
            binding.button.isEnabled = true
            binding.button.setImageResource(R.drawable.select_gender_true)
            binding.girl.setImageResource(R.drawable.select_girl_false)
            binding.boy.setImageResource(R.drawable.select_boy_true)
        }
        binding.button.setOnClickListener {
            showLoadingDialog()
            viewModel.updateUserInfo(App.instance.userInfo.nickname?:"", gender?:"")
        }

    }

    /**
     * Runs after a successful update; on the skip path gender is still null, so null is what gets
     * stored locally. Finishing keeps this screen off the back stack.
     */
    private fun toMain(){
        App.instance.userInfo.gender = gender
        startActivity(Intent(this@GenderSelectActivity, MainActivity::class.java))
        dismissLoadingDialog()
        finish()
    }

    override fun shouldShowGlobalFab(): Boolean {
        return false
    }
}
