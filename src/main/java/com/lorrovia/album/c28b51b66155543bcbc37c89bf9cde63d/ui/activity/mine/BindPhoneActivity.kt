package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import android.os.Handler
import android.os.Message
import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.constants.BehaviorTrigger
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityBindPhoneBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.dialog.TipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.BindPhoneViewModel

/**
 * Binding flow: the code button first asks whether the number is bound to another account, then
 * requests a code and starts a countdown, and the confirm button submits number and code. Each
 * result arrives as a string.
 */
class BindPhoneActivity : BaseActivity<ActivityBindPhoneBinding, BindPhoneViewModel>() , View.OnClickListener {

    private val TAG = "BindPhoneActivity"

    override fun getViewBinding(): ActivityBindPhoneBinding {
        return ActivityBindPhoneBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<BindPhoneViewModel> {
        return BindPhoneViewModel::class.java
    }

    override fun initObserver() {
        getViewModel().userBindPhoneResult.observe(this) {
            // Only the exact string "true" counts as success; any other value leaves the page
            // unchanged.
            if (it.equals("true")) {
                if (intent.getStringExtra("source") == "vip") {
                    getViewModel().behaviorAdd(
                        BehaviorTrigger.BIND_PHONE_COMPLETE.value, "other",
                        "other", "绑定手机页", "绑定手机成功", "", "", "绑定手机页", ""
                    )
                }
                // The phone is re-read from the field at result time, so it stores whatever the
                // field holds when the response arrives.
                App.instance.userInfo.phone = getBinding().phone.text.toString().trim { it <= ' ' }
                showResultDialog()
            }
        }
        getViewModel().obtainVerificationCodeResult.observe(this) {
            if (it.equals("true")) {
                getBinding().getCode.isEnabled = false
                // The button shows "60" at once, and the first tick comes 1000 ms later.
                time = 60
                getBinding().getCode.text = "" + time
                handler.sendEmptyMessageDelayed(1, 1000)
            }
        }

        getViewModel().checkPhoneNumberBoundByOtherAccountResult.observe(this) {
            // Only "false" goes straight to a code request; any other value, including an empty
            // string, shows the warning first.
            if (it.equals("false")) {
                getCode()
            } else showDialog()
        }

        getViewModel().apiException.observe(this) {
            LogUtil.d(TAG, "apiException: ${it.code}, ${it.msg}")
            // Only code 500 reaches the user as a toast; every other code is just logged.
            when (it.code) {
                500 ->{
                    ToastUtil.showMessage(it.msg)
                }
            }
        }
    }

    private var time = 0
    // Counts the verification-code button down once per second
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                // Trace: 60 counts down to 1, then to 0, which is displayed and posts one more
                // message. That message finds time == 0 and re-enables the button, so it stays
                // locked about 61 seconds.
                if (time > 0) {
                    time--
                    getBinding().getCode.text = "" + time
                    handler.sendEmptyMessageDelayed(1, 1000)
                } else if (time == 0) {
                    getBinding().getCode.isEnabled = true
                    getBinding().getCode.text = "验证码"
                }
            }
        }
    }

    override fun initData() {
        // A missing "source" extra yields null, which never equals "vip", so the entry event is
        // skipped.
        if (intent.getStringExtra("source") == "vip") {
            getViewModel().behaviorAdd(
                BehaviorTrigger.INTO_BIND_PHONE_PAGE.value, "other",
                "userInto", "绑定手机页", "进入绑定手机页", "", "", "绑定手机页", ""
            )
        }
        getBinding().topView.title.text = "绑定手机号"
        getBinding().topView.back.setOnClickListener { finish() }

        getBinding().getCode.setOnClickListener {
            val phone = getBinding().phone.text.toString().trim { it <= ' ' }
            // Trimming drops every character at or below a space, and the only check is for an
            // empty result; the number's format is not validated here.
            if (phone == "") {
                ToastUtil.showMessage("请填入正确的手机号")
                return@setOnClickListener
            }
            // No code is requested here; the request waits for the bound-check observer above.
            getViewModel().checkPhoneNumberBoundByOtherAccount(phone)
        }

        getBinding().sure.setOnClickListener {
            val phone = getBinding().phone.text.toString().trim { it <= ' ' }
            if (phone == "") {
                ToastUtil.showMessage("请填入正确的手机号")
                return@setOnClickListener
            }
            val code = getBinding().codeEt.text.toString().trim { it <= ' ' }
            if (code == "") {
                ToastUtil.showMessage("请填入正确的验证码")
                return@setOnClickListener
            }
            // The fields are read and trimmed again, giving the same values that were just
            // checked.
            getViewModel().userBindPhone(
                getBinding().phone.text.toString().trim { it <= ' ' },
                getBinding().codeEt.text.toString().trim { it <= ' ' }
            )
        }
    }

    private fun showResultDialog() {

        val dialog = TipDialog(this, "提示", resources.getString(R.string.prompt5))
        dialog.setTipListener(object : TipDialog.TipListener {
            // Confirming the success dialog closes the page, while closing it leaves the page
            // open.
            override fun sure() {
                finish()
            }

            override fun close() {}
        })
        dialog.show()
    }

    private fun showDialog() {

        val dialog = TipDialog(this, "警告", resources.getString(R.string.prompt4))
        dialog.setTipListener(object : TipDialog.TipListener {
            override fun sure() {
                // Confirming the warning still requests a code for the number bound elsewhere.
                getCode()
            }

            override fun close() {}
        })
        dialog.show()
    }

    private fun getCode() {
        // The field is read when this runs, which on the warning path is after the dialog is
        // confirmed.
        getViewModel().obtainVerificationCode(getBinding().phone.text.toString().trim { it <= ' ' })
    }

    /**
     * Clicks are handled by the lambdas set in initData, so this callback is empty.
     */
    override fun onClick(v: View) {
    }

    override fun onDestroy() {
        // The countdown posts itself each second; it ends with the page.
        handler.removeCallbacksAndMessages(null)
        // Pending ticks are cleared before the base teardown runs.
        super.onDestroy()
    }
}
