/*
 * Non-cancelable dialog that counts how many ads the user has watched toward a limit and labels
 * its buttons from the remote ad settings. The watch count is stored through SpUtil under the key
 * LOOK_ADS, so it carries over between instances of the dialog. initData reads the count, the
 * limit and the title, closes at once if the limit is already passed, and sets the labels. The
 * caller calls addNum after each watched ad; it saves the new count, may dismiss and notify close,
 * and refreshes the labels. Button taps go straight to TipListener sure and vip.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.mainHandler
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.config.AppDataManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AdData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogTip2Binding

class AdsMainDialog(context: Context, private val showVipEnter: Boolean = true) : BaseDialog<DialogTip2Binding>(
    context,
    R.style.UpdataDialog
){
    private var tipListener: TipListener? = null

    /**
     * One more than the number of ads watched: 1 means none yet, and labels show hasLookedNum - 1,
     * so a stored 3 with a limit of 3 reads (2/3).
     */
    private var hasLookedNum = 1
    private var totalNum = 3
    /**
     * Read once when the dialog is constructed, so a later reassignment of AppDataManager.adData
     * does not reach this instance.
     */
    private var adData: AdData? = AppDataManager.adData

    override fun getViewBinding(inflater: LayoutInflater): DialogTip2Binding {
        return DialogTip2Binding.inflate(inflater)
    }

    override fun initData() {
        super.initData()
        setCancelable(false)

        // Defaults to 1, the none-watched value, when nothing is stored yet.
        hasLookedNum = SpUtil.getInt(context, "LOOK_ADS", 1)
        binding.content.text = adData?.titleOfAds ?: ""
        // The limit falls back to 3 when adData or its numberOfAds is null.
        totalNum = adData?.numberOfAds ?: 3
        // Already past the limit: close at once (posted: initData runs inside show(), where a dismiss
        // does nothing yet). setButtonText still runs first.
        if (hasLookedNum > totalNum) mainHandler.post { dismiss() }
        setButtonText()
    }

    override fun initClick() {
        super.initClick()

        binding.sure.setOnClickListener { tipListener?.sure() }
        binding.vip.setOnClickListener { tipListener?.vip() }
    }

    /**
     * Example with a limit of 3: a count of 3 becomes 4 and is saved, and since 4 > 3 the dialog
     * dismisses and close fires. With no listener set, the dialog stays open past the limit.
     */
    fun addNum() {
        hasLookedNum += 1
        SpUtil.putInt(context, "LOOK_ADS", hasLookedNum)
        if (tipListener != null && hasLookedNum > totalNum) {
            dismiss()
            tipListener?.close()
        }
        setButtonText()
    }

    /**
     * With showVipEnter the second settings entry is used, and nothing changes if there is only
     * one entry; otherwise the first entry is used. Does nothing when adData is null.
     */
    private fun setButtonText() {
        adData?.let {
            val buttonSettings = it.buttonSettings ?: listOf()
            if (buttonSettings.isNotEmpty()) {
                if (showVipEnter) {
                    if (buttonSettings.size > 1) {
                        val bean = buttonSettings[1]
                        // A count of 1 means nothing has been watched yet, so the label has no
                        // progress suffix.
                        if (hasLookedNum <= 1) {
                            binding.sure.text = "${bean.button1Text}"
                        } else {
                            binding.sure.text =
                                "${bean.button1Text}（${hasLookedNum - 1}/$totalNum）"
                        }
                        // The vip button appears only when enabled is 1 and button2Text is
                        // non-empty; otherwise it is removed from the layout with GONE.
                        if (bean.enabled == 1 && !TextUtils.isEmpty(bean.button2Text)) {
                            binding.vip.visibility =
                                View.VISIBLE
                            binding.vip.text = bean.button2Text
                        } else {
                            binding.vip.visibility =
                                View.GONE
                        }
                    }
                } else {
                    val bean = buttonSettings[0]
                    if (hasLookedNum <= 1) {
                        binding.sure.text = "${bean.button1Text}"
                    } else {
                        binding.sure.text =
                            "${bean.button1Text}（${hasLookedNum - 1}/$totalNum）"
                    }
                    if (bean.enabled == 1 && !TextUtils.isEmpty(bean.button2Text)) {
                        binding.vip.visibility =
                            View.VISIBLE
                        binding.vip.text = bean.button2Text
                    } else {
                        binding.vip.visibility =
                            View.GONE
                    }
                }
            } else {
                // With no button settings a fixed label is used and the vip button visibility is
                // left as it was.
                if (hasLookedNum <= 1) {
                    binding.sure.text = "看广告"
                } else {
                    binding.sure.text = "看广告（${hasLookedNum - 1}/${adData?.numberOfAds}）"
                }
            }
        }
    }

    fun setTipListener(listener: TipListener) {
        tipListener = listener
    }

    interface TipListener {
        fun sure()
        fun vip()
        fun close()
    }
}
