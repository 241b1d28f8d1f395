/*
 * Loads a single scene's data by id through its own lazily created ChatRepository, publishing each
 * answer to a LiveData and sending failures to errorState.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ai

import androidx.lifecycle.MutableLiveData

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneEnterData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneRepliesData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.ChatRepository

/** A scene chat: entering the scene (its progress) and its inspiration replies. */
class SceneChatViewModel : BaseViewModel() {
    /**
     * This repository is created on first use and is separate from any other model's.
     */
    private val chatRepository by lazy { ChatRepository() }

    val sceneEnterResult = MutableLiveData<SceneEnterData>()
    val sceneRepliesResult = MutableLiveData<SceneRepliesData>()

    fun sceneEnter(sceneId: String) {
        // The server's entry data for sceneId replaces the previous value.
        launchRequest(
            request = { sceneEnterResult.value = chatRepository.sceneEnter(sceneId) },
            error = { message -> errorState.value = message }
        )
    }

    fun sceneReplies(sceneId: String) {
        // Each call replaces the previous replies, even those of a different scene.
        launchRequest(
            request = { sceneRepliesResult.value = chatRepository.sceneReplies(sceneId) },
            error = { message -> errorState.value = message }
        )
    }
}
