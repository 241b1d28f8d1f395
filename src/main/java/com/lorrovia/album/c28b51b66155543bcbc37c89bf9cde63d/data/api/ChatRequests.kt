/*
 * Request bodies for the chat and scene endpoints; the converter turns them into JSON under these
 * field names.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.api

/**
 * The defaults ask for the first page of 20, with an empty roleId.
 */
data class SceneListRequest(val pageNo: Int = 1, val pageSize: Int = 20, val roleId: String = "")

data class SceneDetailRequest(val sceneId: String = "")

data class RoleCompanionListRequest(val pageNo: Int = 1, val pageSize: Int = 20)

data class ChatHistoryRequest(val companionId: String, val page: Int, val size: Int)

data class SceneEnterRequest(val sceneId: String = "")

data class RoleChatInitRequest(val roleId: String, val comicId: String, val sceneId: String)

data class RoleCompanionDetailRequest(val id: String)

data class RoleChatSendRequest(val roleId: String, val comicId: String, val message: String, val sessionId: String)

/**
 * All four fields are required strings, unlike most bodies here, which default to empty.
 */
data class ChatRestoreRequest(val companionId: String, val restoreType: String, val ecpm: String, val adUniqueId: String)

/**
 * Every field defaults to empty, so a caller sets only the ids it has.
 */
data class ChatUnlockCheckRequest(val roleId: String = "", val comicId: String = "", val sceneId: String = "")

data class SceneRepliesRequest(val sceneId: String = "")

data class SceneExperienceRequest(val sceneId: String = "")

data class FeedbackRoleRequest(val role: String = "", val scene: String = "")
