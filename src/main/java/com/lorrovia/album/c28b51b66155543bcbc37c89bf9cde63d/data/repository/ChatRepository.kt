/*
 * Wraps the AI role chat API: companion details and list, opening and continuing a session, the
 * unlock check, the restore of the message allowance, history, the last session, scenes with their
 * replies, and feedback. Every method builds a request object from its arguments, if it has any,
 * and runs the ChatApiService call inside requestIO. The result then passes through handleResult,
 * and checkResponse turns code, message and body into the typed result. The only state is the
 * service, which RetrofitConfig creates on the first call.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseRepository
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ChatApiService
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ChatHistoryRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ChatRestoreRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.ChatUnlockCheckRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.FeedbackRoleRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.RoleChatInitRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.RoleChatSendRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.RoleCompanionDetailRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.SceneEnterRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.SceneListRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.SceneRepliesRequest
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api.config.RetrofitConfig
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatHistoryData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatLastSessionData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatRestoreData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatUnlockCheckData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.CompanionListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.RoleChatInitData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.RoleChatSendData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.RoleCompanionDetailData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneEnterData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneRepliesData

class ChatRepository : BaseRepository() {
    private val chatService: ChatApiService by lazy { RetrofitConfig.createService(ChatApiService::class.java) }

    /**
     * Fetches one page of the companion's messages. The reply echoes total, page and size, so with
     * total 45 and size 20 the caller can tell that three pages exist.
     */
    suspend fun chatHistory(companionId: String, page: Int, size: Int): ChatHistoryData {
        val response = handleResult(requestIO { chatService.chatHistory(ChatHistoryRequest(companionId, page, size)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Loads the role and the user's companion state for id in a single call.
     */
    suspend fun roleCompanionDetail(id: String): RoleCompanionDetailData {
        val response = handleResult(requestIO { chatService.roleCompanionDetail(RoleCompanionDetailRequest(id)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Opens a session for the role, comic and scene. The sessionId in the returned
     * RoleChatInitData is the value roleChatSend takes.
     */
    suspend fun roleChatInit(roleId: String, comicId: String, sceneId: String): RoleChatInitData {
        val response = handleResult(requestIO { chatService.roleChatInit(RoleChatInitRequest(roleId, comicId, sceneId)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Sends one message in sessionId and returns the role's reply text with the remainCount left
     * afterwards.
     */
    suspend fun roleChatSend(roleId: String, comicId: String, message: String, sessionId: String): RoleChatSendData {
        val response = handleResult(requestIO { chatService.roleChatSend(RoleChatSendRequest(roleId, comicId, message, sessionId)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Takes the same three ids as roleChatInit, so the check covers exactly the chat that would be
     * opened. locked and adCount in the reply tell whether unlock ads are still owed.
     */
    suspend fun chatUnlockCheck(roleId: String, comicId: String, sceneId: String): ChatUnlockCheckData {
        val response = handleResult(requestIO { chatService.chatUnlockCheck(ChatUnlockCheckRequest(roleId, comicId, sceneId)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * The four strings go into ChatRestoreRequest unchanged and in this order; ecpm and adUniqueId
     * are sent as text and are not parsed here. The result carries the companion and its new
     * remainCount.
     */
    suspend fun chatRestore(companionId: String, restoreType: String, ecpm: String, adUniqueId: String): ChatRestoreData {
        val response = handleResult(requestIO { chatService.chatRestore(ChatRestoreRequest(companionId, restoreType, ecpm, adUniqueId)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Needs no request body and returns one CompanionListData per companion.
     */
    suspend fun roleCompanionList(): List<CompanionListData> {
        val response = handleResult(requestIO { chatService.roleCompanionList() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Also sent without a body. sessionId, companionId and roleId of the result are all nullable,
     * so callers must check them before resuming a chat with them.
     */
    suspend fun chatLastSession(): ChatLastSessionData {
        val response = handleResult(requestIO { chatService.chatLastSession() })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Lists the scenes of one role. Each SceneListData id is the kind of id that sceneEnter and
     * sceneReplies take.
     */
    suspend fun sceneList(roleId: String): List<SceneListData> {
        val response = handleResult(requestIO { chatService.sceneList(SceneListRequest(roleId = roleId)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Enters the scene and returns currentRound and totalRounds, the same progress counters that
     * sceneReplies reports.
     */
    suspend fun sceneEnter(sceneId: String): SceneEnterData {
        val response = handleResult(requestIO { chatService.sceneEnter(SceneEnterRequest(sceneId)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * replies is nullable, so an absent list has to be treated as no suggestions.
     */
    suspend fun sceneReplies(sceneId: String): SceneRepliesData {
        val response = handleResult(requestIO { chatService.sceneReplies(SceneRepliesRequest(sceneId)) })
        return checkResponse(response.code(), response.message(), response.body())
    }

    /**
     * Sends role and scene as two strings in FeedbackRoleRequest; the Boolean is whatever
     * checkResponse extracts from the reply.
     */
    suspend fun feedbackRole(role: String, scene: String): Boolean {
        val response = handleResult(requestIO { chatService.feedbackRole(FeedbackRoleRequest(role, scene)) })
        return checkResponse(response.code(), response.message(), response.body())
    }
}
