/*
 * Declares the Retrofit HTTP interface for AI scenes, role companions, chat sessions and role
 * feedback, each a suspend POST whose path is resolved against the Retrofit base URL. Every method
 * returns a Retrofit Response wrapping a BaseResponse envelope, so a non-2xx status arrives as an
 * unsuccessful Response with a null body, while a network failure is thrown from the suspend call.
 * Request bodies are serialized by the configured converter; five methods supply default request
 * objects, and one sends no body.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.BaseResponse
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatHistoryData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatLastSessionData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatRestoreData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatUnlockCheckData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.CompanionListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.RoleChatInitData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.RoleChatSendData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.RoleCompanionDetailData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneDetailData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneEnterData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneExperienceData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneRepliesData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ChatApiService {

    /**
     * The request object is required here, unlike the defaulted methods further down; the data
     * comes back as a list inside the envelope.
     */
    @POST("ai/scene/list")
    suspend fun sceneList(@Body request: SceneListRequest): Response<BaseResponse<List<SceneListData>>>

    @POST("ai/scene/detail")
    suspend fun sceneDetail(@Body request: SceneDetailRequest): Response<BaseResponse<SceneDetailData>>

    /**
     * The defaulted body lets some callers skip building a request object.
     */
    @POST("ai/role-companion/list")
    suspend fun roleCompanionList(@Body request: RoleCompanionListRequest = RoleCompanionListRequest()): Response<BaseResponse<List<CompanionListData>>>

    /**
     * Uses the v3 path prefix, as do last-session, scene enter and restore, while the other
     * endpoints here sit under ai/ or feedback/.
     */
    @POST("v3/companion/chat/all")
    suspend fun chatHistory(@Body request: ChatHistoryRequest): Response<BaseResponse<ChatHistoryData>>

    /**
     * This sends an empty body, with no session parameters.
     */
    @POST("v3/companion/chat/last-session")
    suspend fun chatLastSession(): Response<BaseResponse<ChatLastSessionData>>

    @POST("v3/scene/enter")
    suspend fun sceneEnter(@Body request: SceneEnterRequest): Response<BaseResponse<SceneEnterData>>

    /**
     * Init and send share the ai/role-chat prefix but each has its own request and data types, so
     * a change to one does not carry over to the other.
     */
    @POST("ai/role-chat/init")
    suspend fun roleChatInit(@Body request: RoleChatInitRequest): Response<BaseResponse<RoleChatInitData>>

    @POST("ai/role-companion/detail")
    suspend fun roleCompanionDetail(
        @Body request: RoleCompanionDetailRequest
    ): Response<BaseResponse<RoleCompanionDetailData>>

    @POST("ai/role-chat/send")
    suspend fun roleChatSend(@Body request: RoleChatSendRequest): Response<BaseResponse<RoleChatSendData>>

    @POST("v3/companion/chat/restore")
    suspend fun chatRestore(@Body request: ChatRestoreRequest): Response<BaseResponse<ChatRestoreData>>

    /**
     * A call with no argument posts ChatUnlockCheckRequest() from its no-argument constructor, so
     * those constructor defaults are exactly what the server receives.
     */
    @POST("ai/chat/unlock-check")
    suspend fun chatUnlockCheck(
        @Body request: ChatUnlockCheckRequest = ChatUnlockCheckRequest()
    ): Response<BaseResponse<ChatUnlockCheckData>>

    /**
     * Same default-argument pattern as unlock-check; the default expression is evaluated on each
     * call, so every call without an argument builds a fresh request.
     */
    @POST("ai/scene/replies")
    suspend fun sceneReplies(
        @Body request: SceneRepliesRequest = SceneRepliesRequest()
    ): Response<BaseResponse<SceneRepliesData>>

    @POST("ai/scene/experience")
    suspend fun sceneExperience(
        @Body request: SceneExperienceRequest = SceneExperienceRequest()
    ): Response<BaseResponse<SceneExperienceData>>

    /**
     * The envelope's data is a bare Boolean rather than a dedicated data type, and a returned
     * Response still has to be checked with isSuccessful before its body is read.
     */
    @POST("feedback/role")
    suspend fun feedbackRole(
        @Body request: FeedbackRoleRequest = FeedbackRoleRequest()
    ): Response<BaseResponse<Boolean>>
}
