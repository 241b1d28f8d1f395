/*
 * Runs each chat request through launchRequest and writes a successful result to a LiveData of its
 * own, one per request, so screens observe each outcome separately. All failures share the one
 * errorState, so an observer of it cannot tell which request failed. A LiveData holds only its
 * latest value, so calling the same request again replaces the earlier result.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ai

import androidx.lifecycle.MutableLiveData

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatRestoreData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatUnlockCheckData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.RoleChatInitData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.RoleChatSendData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.RoleCompanionDetailData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ChatRepository

/**
 * 聊天ViewModel
 * 管理角色聊天相关的状态和请求
 * 包含：角色详情、聊天初始化、消息发送、解锁检查、聊天恢复等
 *
 */
open class ChatViewModel : BaseViewModel() {

    /**
     * Created on first use and then kept for the life of this ViewModel, so all five requests
     * share the same repository instance.
     */
    val chatRepository by lazy { ChatRepository() }

    val roleCompanionDetailResult = MutableLiveData<RoleCompanionDetailData>()

    val roleChatInitResult = MutableLiveData<RoleChatInitData>()
    /**
     * Each call of roleChatSend overwrites this value, so an observer that is inactive while
     * several replies arrive receives only the latest one.
     */
    val roleChatSendResult = MutableLiveData<RoleChatSendData>()
    val chatUnlockCheckResult = MutableLiveData<ChatUnlockCheckData>()
    val chatRestoreResult = MutableLiveData<ChatRestoreData>()

    /**
     * 获取AI角色详情
     * @param id 角色ID
     */
    fun roleCompanionDetail(id: String) {
        // As in the other requests, the assignment runs only after the repository call returns, so
        // a failed call leaves the previous value in place.
        launchRequest(
            request = {
                roleCompanionDetailResult.value = chatRepository.roleCompanionDetail(id)
            },
            error = { message -> errorState.value = message }
        )
    }

    /**
     * 初始化角色聊天
     * @param roleId 角色ID
     * @param comicId 漫画ID
     * @param sceneId 场景ID
     */
    fun roleChatInit(roleId: String, comicId: String, sceneId: String) {
        launchRequest(
            request = {
                roleChatInitResult.value = chatRepository.roleChatInit(roleId, comicId, sceneId)
            },
            error = { message -> errorState.value = message }
        )
    }

    /**
     * 发送聊天消息
     * @param roleId 角色ID
     * @param comicId 漫画ID
     * @param message 消息内容
     * @param sessionId 会话ID
     */
    fun roleChatSend(roleId: String, comicId: String, message: String, sessionId: String) {
        // Inside the error lambda, message names the error text and shadows the chat message
        // parameter of the same name.
        launchRequest(
            request = {
                roleChatSendResult.value =
                    chatRepository.roleChatSend(roleId, comicId, message, sessionId)
            },
            error = { message -> errorState.value = message }
        )
    }

    /**
     * 检查聊天解锁状态
     * @param roleId 角色ID
     * @param comicId 漫画ID
     * @param sceneId 场景ID
     */
    fun chatUnlockCheck(roleId: String, comicId: String, sceneId: String) {
        launchRequest(
            request = {
                chatUnlockCheckResult.value =
                    chatRepository.chatUnlockCheck(roleId, comicId, sceneId)
            },
            error = { message -> errorState.value = message }
        )
    }

    /**
     * 恢复聊天
     * @param companionId 陪伴者ID
     * @param restoreType 恢复类型
     * @param ecpm ECPM值
     * @param adUniqueId 广告唯一ID
     */
    fun chatRestore(
        companionId: String,
        restoreType: String,
        ecpm: String,
        adUniqueId: String
    ) {
        // ecpm and adUniqueId are passed through unchanged as strings, because this method neither
        // parses nor checks them.
        launchRequest(
            request = {
                chatRestoreResult.value =
                    chatRepository.chatRestore(companionId, restoreType, ecpm, adUniqueId)
            },
            error = { message -> errorState.value = message }
        )
    }
}
