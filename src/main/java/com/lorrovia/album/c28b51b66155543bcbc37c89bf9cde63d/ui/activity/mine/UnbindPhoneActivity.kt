/*
 * Lets the signed-in user unbind their phone number. On start it loads the user info and puts the
 * phone into the phone field. Tapping the code button first asks the view model whether the number
 * is bound to another account, then requests a code either at once or after a warning dialog. A
 * successful request starts a 60-second countdown that a Handler drives by re-posting message 1 to
 * itself. Confirming with a non-blank code sends the phone and code to the view model, and a
 * "true" reply shows a dialog that returns RESULT_OK to the caller.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityUnbindPhoneBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog.TipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.UnbindPhoneViewModel

/**
 * The LiveData observers set up in initObserver drive every step of the flow, while initData wires
 * the clicks and starts the first fetch.
 */
class UnbindPhoneActivity : BaseActivity<ActivityUnbindPhoneBinding, UnbindPhoneViewModel>(), View.OnClickListener {

    private val TAG = "UnbindPhoneActivity"
    override fun getViewBinding(): ActivityUnbindPhoneBinding {
        return ActivityUnbindPhoneBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<UnbindPhoneViewModel> {
        return UnbindPhoneViewModel::class.java
    }

    override fun initObserver() {
        viewModel.userInfoResult.observe(this, { userInfo ->
            LogUtil.d(TAG, "userInfoResult: $userInfo")
            binding.phone.setText(userInfo.phone)
        })
        // Only the exact string "false" skips the warning. Any other value shows the dialog, and
        // its confirm button still requests the code.
        viewModel.checkPhoneNumberBoundByOtherAccountResult.observe(this, { result ->
            LogUtil.d(TAG, "checkPhoneNumberBoundByOtherAccountResult: $result")
            if (result == "false") {
                getCode()
            } else {
                showDialog()
            }
        })
        viewModel.obtainVerificationCodeResult.observe(this, { result ->
            LogUtil.d(TAG, "obtainVerificationCodeResult: $result")
            if (result == "true") {
                binding.getCode.isEnabled = false
                time = 60
                binding.getCode.text = ""+time
                // Trace: the label shows 60 at once, then each 1000 ms tick counts down to 0, and
                // one more tick re-enables the button, so it stays disabled for about 61 seconds.
                handler.sendEmptyMessageDelayed(1,1000)
            }
        })
        viewModel.userUnbindPhoneResult.observe(this, { result ->
            LogUtil.d(TAG, "userUnbindPhoneResult: $result")
            if (result == "true") {
                showResultDialog()
            }
        })
        viewModel.apiException.observe(this, {
            LogUtil.d(TAG, "apiException: ${it.code}, ${it.msg}")
            // Exceptions with any other code are only logged, so the user sees nothing for them.
            if(it.code == 500){
                ToastUtil.showMessage(it.msg)
            }
        })
    }

    /**
     * The observer and the handler share this counter, and both run on the main thread.
     */
    private var time = 0
    // Counts the verification code button down once per second
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                if (time > 0) {
                    time--
                    binding.getCode.text = "" + time
                    handler.sendEmptyMessageDelayed(1, 1000)
                } else if (time == 0) {
                    binding.getCode.isEnabled = true
                    binding.getCode.text = "验证码"
                }
            }
        }
    }

    override fun onClick(v: View) {

    }

    override fun initData() {
        binding.topView.title.text = "解绑手机号"
        //获取验证码
        binding.getCode.setOnClickListener {
            // The check uses the phone stored on App.instance, or an empty string when there is no
            // user info, while getCode reads the phone field instead.
            viewModel.checkPhoneNumberBoundByOtherAccount(App.instance.userInfo?.phone?:"")
        }
        //确定并解绑手机
        binding.sure.setOnClickListener {
            // The trim predicate strips every character at or below a space, so a code made only
            // of whitespace is treated as empty.
            if(binding.codeEt.text.toString().trim { it <= ' ' } == ""){
                ToastUtil.showMessage("请填入正确的验证码")
                return@setOnClickListener
            }
            showUnbindDialog()
        }

        binding.topView.back.setOnClickListener {
            finish()
        }

        // The reply comes back through userInfoResult, which fills the phone field.
        viewModel.getFindUserInfo()
    }

    private fun showResultDialog(){

        val tipDialog = TipDialog(this, "提示", resources.getString(R.string.prompt7))
        tipDialog.setTipListener(object : TipDialog.TipListener {
            override fun sure() {
                val intent = Intent()
                intent.putExtra("key", "value")
                // Both buttons set RESULT_OK with the same extra, but only this one closes the
                // page.
                setResult(RESULT_OK, intent)
                finish()
            }

            override fun close() {
                val intent = Intent()
                intent.putExtra("key", "value")
                setResult(RESULT_OK, intent)
            }
        })
        tipDialog.show()
    }

    private fun showDialog(){
        TipDialog(
            this@UnbindPhoneActivity, "警告", resources.getString(R.string.prompt10)
        ).apply {
            setTipListener(object : TipDialog.TipListener {
                override fun sure() {
                    // Confirming the warning goes on to request the code anyway.
                    getCode()
                }
                override fun close() {

                }

            })
            show()
        }
    }

    private fun showUnbindDialog() {
        TipDialog(this@UnbindPhoneActivity, "警告", resources.getString(R.string.prompt6)).apply {
            setTipListener(object : TipDialog.TipListener {
                override fun sure() {
                    // The phone comes from the field filled by the user info, and the code comes
                    // from the user's input, both trimmed the same way as in the empty check.
                    viewModel.unbindPhoneNumber(
                        this@UnbindPhoneActivity.binding.phone.text.toString().trim { it <= ' ' },
                        this@UnbindPhoneActivity.binding.codeEt.text.toString().trim { it <= ' ' })
                }

                override fun close() {

                }

            })
            show()
        }
    }

    private fun getCode() {
        viewModel.obtainVerificationCode(binding.phone.text.toString().trim { it <= ' ' })
    }

    override fun onDestroy() {
        // The countdown posts itself each second; it ends with the page.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
