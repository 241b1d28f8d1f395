/*
 * Loads one page of a companion's AI chat history through the repository and publishes it in
 * chatHistoryResult for observers, while failures go to errorState instead.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ai

import androidx.lifecycle.MutableLiveData

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatHistoryData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ChatRepository

open class ChatRecordViewModel : BaseViewModel() {

    val chatRepository by lazy { ChatRepository() }

    val chatHistoryResult = MutableLiveData<ChatHistoryData>()

    //获取AI聊天记录
    fun chatHistory(companionId: String, page: Int, size: Int) {
        // If the repository call throws, the assignment never runs, so chatHistoryResult keeps the
        // previous page.
        launchRequest(
            request = {
                chatHistoryResult.value =
                    chatRepository.chatHistory(companionId, page, size)
            },
            error = { message -> errorState.value = message })
    }

}
