/*
 * A centered dialog that collects two free-text answers and passes them to a FeedbackListener set
 * after construction. The same listener also receives the native ad container once the dialog is
 * showing. The text is read at the moment of submit, after dismiss, as raw strings with no
 * trimming or empty check.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.DialogAiFeedbackBinding

/** Feedback on the AI chat: the role and the scene the user would like; submit or cancel closes it. */
class FeedBackDialog(context: Context) : BaseDialog<DialogAiFeedbackBinding>(context, R.style.CenterDialog) {

    interface FeedbackListener {
        fun cancel()
        fun submit(role: String, scene: String)
        fun onShow(feedContainer: ViewGroup?)
    }

    /**
     * Optional, because every call goes through a safe call; without a listener, the buttons still
     * close the dialog.
     */
    private var listener: FeedbackListener? = null

    fun setFeedbackListener(listener: FeedbackListener) {
        this.listener = listener
    }

    override fun getViewBinding(inflater: LayoutInflater) = DialogAiFeedbackBinding.inflate(inflater)

    override fun show() {
        // Runs after super.show(), so the listener gets the container of a dialog that is already
        // showing.
        super.show()
        listener?.onShow(binding.nativeAdView)
    }

    override fun initData() = setupCenterWindow()

    override fun initClick() {
        binding.submit.setOnClickListener {
            dismiss()
            // Empty fields arrive as empty strings; any validation is left to the listener.
            listener?.submit(binding.role.text.toString(), binding.scene.text.toString())
        }
        binding.cancel.setOnClickListener {
            dismiss()
            listener?.cancel()
        }
    }
}
