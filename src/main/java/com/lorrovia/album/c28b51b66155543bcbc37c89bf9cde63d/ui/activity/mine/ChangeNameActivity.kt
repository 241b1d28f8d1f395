/*
 * Edits the nickname. The field starts with App's current nickname, and the sure button trims the
 * text and checks that it is not empty before calling changeNickname. Any userInfoResult closes
 * the page with RESULT_OK, while an error only shows a toast, so the user can try again.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.mine

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityChangeNameBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine.MineViewModel

/** Renaming: the nickname is saved on the server, then the page closes with RESULT_OK for its opener. */
class ChangeNameActivity : BaseActivity<ActivityChangeNameBinding, MineViewModel>() {

    override fun getViewBinding(): ActivityChangeNameBinding = ActivityChangeNameBinding.inflate(layoutInflater)

    override fun getViewModelClass(): Class<MineViewModel> = MineViewModel::class.java

    override fun initObserver() {
        // Any emission counts as success; the value it carries is not used.
        viewModel.userInfoResult.observe(this) {
            setResult(RESULT_OK)
            finish()
        }
        viewModel.errorState.observe(this) { ToastUtil.showMessage(it) }
    }

    override fun initData() {
        setupWindowInsetsForTopBar()
        binding.topView.title.text = "修改昵称"
        // Finishing without setResult leaves the opener with the default RESULT_CANCELED.
        binding.topView.back.setOnClickListener { finish() }
        binding.nickname.setText(App.instance.userInfo.nickname)
        binding.sure.setOnClickListener {
            // After trimming, an input of only spaces is empty and gets the prompt, and " Tom " is
            // saved as "Tom".
            val nickname = binding.nickname.text.toString().trim()
            if (nickname.isEmpty()) ToastUtil.showMessage("请输入昵称") else viewModel.changeNickname(nickname)
        }
    }
}
