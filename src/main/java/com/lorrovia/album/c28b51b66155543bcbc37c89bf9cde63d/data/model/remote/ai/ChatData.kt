package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai

/** An AI role (character) with the signed-in user's companion state for it. */
data class RoleCompanionDetailData(
    val id: String = "",
    val roleName: String? = null,
    val avatar: String? = null,
    val intro: String? = null,
    val comicId: String? = null,
    val companionId: String? = null,
    /** Messages the user may still send before the chat has to be unlocked or restored. */
    val remainCount: Int = 0,
    /** The recharge offer's price, for a role that is unlocked by ads or VIP. */
    val price: String? = null
)

/** The signed-in user's companion of a role, as the role list shows it; [id] is the companion's. */
data class CompanionListData(val id: String = "", val roleId: String = "", val roleName: String? = null)

data class RoleChatInitData(
    val sessionId: String = "",
    val companionId: String = "",
    val roleId: String = "",
    val greeting: String? = null,
    val remainCount: Int = 0
)

data class RoleChatSendData(val sessionId: String = "", val reply: String? = null, val remainCount: Int = 0)

/** [locked]: the role waits for its unlock ads (of which [adCount] are watched) or VIP. */
data class ChatUnlockCheckData(val unlocked: Boolean = false, val remainCount: Int = 0, val locked: Boolean = false, val adCount: Int = 0)

data class ChatRestoreData(val companionId: String = "", val remainCount: Int = 0)

/** One chat message. */
data class Records(
    val id: String? = null,
    val companionId: String? = null,
    val roleId: String? = null,
    val roleName: String? = null,
    val avatar: String? = null,
    /** "user" or "role" */
    val sender: String? = null,
    val content: String? = null,
    val createTime: Long = 0
)

data class ChatHistoryData(val list: List<Records>? = null, val total: Int = 0, val page: Int = 0, val size: Int = 0)

data class ChatLastSessionData(val sessionId: String? = null, val companionId: String? = null, val roleId: String? = null, val content: String? = null)

data class SceneListData(val id: String = "", val sceneName: String? = null, val roleId: String? = null, val cover: String? = null, val intro: String? = null, val totalRounds: Int = 0)

typealias SceneDetailData = SceneListData

data class SceneEnterData(val sceneId: String = "", val sceneName: String? = null, val currentRound: Int = 0, val totalRounds: Int = 0)

/** The inspiration replies the user may pick in a scene. */
data class SceneRepliesData(val replies: List<String>? = null, val currentRound: Int = 0, val totalRounds: Int = 0)

data class SceneExperienceData(val sceneId: String = "", val currentRound: Int = 0, val totalRounds: Int = 0, val finished: Boolean = false)
