/*
 * Handles the update dialog's two buttons. Download opens the APK link in an external viewer.
 * Close reports the dismissal to the view model, then either finishes the activity for a forced
 * update or dismisses the dialog. If result is null, both buttons do nothing.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.SystemUpdataData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.UpdataDialog

class MainActivityUpdateClickListener(
    private val result: SystemUpdataData?,
    private val activity: MainActivity,
    private val updataDialog: UpdataDialog
) : UpdataDialog.UpdataClickListener {
    override fun onClick() {
        result?.let{
            val url = it.apkPath
            // A null, empty or malformed link only shows a toast and leaves the dialog open.
            if (url.isNullOrEmpty() || !URLUtil.isValidUrl(url)) {
                ToastUtil.showMessage("下载地址无效")
                return@let
            }
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                // For a forced update, the dialog stays showing after the link opens.
                if (!it.isForceUpdate) {
                    updataDialog.dismiss()
                }
            } catch (e: Exception) {
                // Any exception from startActivity, such as having no app that can open the URL,
                // ends up here as a toast.
                ToastUtil.showMessage("无法打开下载链接")
            }
        }

    }

    override fun onClose() {

        result?.let { activity.viewModel.closeVersionUpdate(it.tksyVersionUpdateSubChannelId.toString()) }

        result?.let {
            // 点击关闭，根据是否强制更新决定行为
            if (it.isForceUpdate) {
                // 强制更新时点击关闭直接结束页面
                activity.finish()
            } else {
                // 非强制更新时关闭对话框
                updataDialog.dismiss()
            }
        }
    }


}
