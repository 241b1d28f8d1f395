/*
 * Shows the user's earlier chat records and sends the chosen record's companionId back to the
 * screen that opened it, as an activity result. initData creates the adapter with its click
 * listener, attaches it to a vertical RecyclerView, wires the back button and the empty view to
 * close the screen, and requests the records. initObserver swaps between the empty view and the
 * list whenever a history result arrives, and shows any error message as a toast. Only a tap on a
 * record with a companionId sets RESULT_OK; every other way out finishes without calling
 * setResult, so the caller gets the default cancelled result.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.ai

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.LoadingState
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.Records
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.ActivityChatRecordBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.adapter.ai.ChatRecordAdapter
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ai.ChatRecordViewModel

class ChatRecordActivity : BaseActivity<ActivityChatRecordBinding, ChatRecordViewModel>() {
    private val TAG = "OrderActivity"
    /**
     * Null until initData runs; the observer uses safe calls, so a result that arrives before then
     * is not shown.
     */
    private var chatRecordAdapter: ChatRecordAdapter? = null
    /**
     * Both values are fixed, so only one request is made, for the first page of 20 records, and no
     * further pages are ever loaded.
     */
    private val page = 1
    private val size = 20
    private val adsViewModel: AdsViewModel by lazy {
        App.adsViewModel
    }

    override fun getViewBinding(): ActivityChatRecordBinding {
        return ActivityChatRecordBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<ChatRecordViewModel> {
        return ChatRecordViewModel::class.java
    }

    override fun initObserver() {
        //获取聊天记录
        viewModel.chatHistoryResult.observe(this) { data ->
            //更新数据
            if (data.list.isNullOrEmpty()) {
                binding.emptyView.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.GONE
            } else {
                binding.emptyView.visibility = View.GONE
                binding.recyclerView.visibility = View.VISIBLE
            }
            chatRecordAdapter?.setData(data.list)
            // Redraws every row after each result, because no changed positions are reported.
            chatRecordAdapter?.notifyDataSetChanged()
        }
        // 错误状态
        viewModel.errorState.observe(this) { message ->
            LogUtil.d(TAG, "errorState: $message")
            ToastUtil.showMessage(message)
        }
        // 加载状态
        viewModel.loadingState.observe(this) { loading ->
            when (loading) {
                LoadingState.Loading -> {
                }

                LoadingState.Success -> {
                }

                LoadingState.Error -> {
                }
            }
        }
    }

    override fun initData() {
        chatRecordAdapter = ChatRecordAdapter(this)
        chatRecordAdapter?.setOnItemClickListener(object : ChatRecordAdapter.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, dataBean: Records?) {
                // A record without a companionId is ignored, so the tap does nothing and the
                // screen stays open.
                dataBean?.companionId?.let { companionId ->
                    val resultIntent = Intent().apply {
                        // 用键值对存储数据
                        putExtra(EXTRA_COMPANION_ID, companionId)
                    }
                    // 设置返回结果（RESULT_OK表示成功）
                    setResult(Activity.RESULT_OK, resultIntent)
                    // 结束当前Activity
                    finish()
                }
            }
        })
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = chatRecordAdapter

        binding.back.setOnClickListener {
            finish()
        }

        //获取聊天记录列表
        viewModel.chatHistory("", page, size)

        // With no records, tapping the empty view closes the screen just like the back button.
        binding.emptyView.setOnClickListener {
            finish()
        }
    }

    /**
     * This key is shared with callers, which use it to read the chosen companionId from the result
     * intent.
     */
    companion object {
        //companionId
        const val EXTRA_COMPANION_ID = "companionId"
    }
}
