/*
 * Adds the partner tab's requests to ChatViewModel, using the chatRepository it inherits. Each
 * method fills one LiveData with the server's answer, and every failure goes to the shared
 * errorState. A new result replaces the one before it.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ai

import androidx.lifecycle.MutableLiveData

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.ChatLastSessionData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.CompanionListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.SceneListData

/** The partner tab: the role list, the last session, a role's scenes and role feedback, beside the chat. */
class PartnerViewModel : ChatViewModel() {

    val roleCompanionListResult = MutableLiveData<List<CompanionListData>>()
    val chatLastSessionResult = MutableLiveData<ChatLastSessionData>()
    val sceneListResult = MutableLiveData<List<SceneListData>>()
    val feedbackRoleResult = MutableLiveData<Boolean>()

    fun roleCompanionList() {
        // The whole role list is replaced on each successful load.
        launchRequest(
            request = { roleCompanionListResult.value = chatRepository.roleCompanionList() },
            error = { message -> errorState.value = message }
        )
    }

    fun chatLastSession() {
        // Observers receive the last session as the server returns it.
        launchRequest(
            request = { chatLastSessionResult.value = chatRepository.chatLastSession() },
            error = { message -> errorState.value = message }
        )
    }

    fun sceneList(roleId: String) {
        // The scenes of roleId replace the previous list, so only the last requested role's scenes
        // are held.
        launchRequest(
            request = { sceneListResult.value = chatRepository.sceneList(roleId) },
            error = { message -> errorState.value = message }
        )
    }

    fun feedbackRole(role: String, scene: String) {
        // The Boolean the server returns for this role and scene is published as it is.
        launchRequest(
            request = { feedbackRoleResult.value = chatRepository.feedbackRole(role, scene) },
            error = { message -> errorState.value = message }
        )
    }
}
