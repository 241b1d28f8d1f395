package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.vip

import androidx.lifecycle.MutableLiveData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.AssetListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.repository.MemberRepository

/** The user's decoration assets of one equity type, and wearing one. Failures go to errorState. */
open class VipAssetViewModel : BaseViewModel() {
    private val memberRepository: MemberRepository by lazy { MemberRepository() }

    val assetListResult = MutableLiveData<List<AssetListData>?>()
    val useToAssetResult = MutableLiveData<Boolean>()

    fun assetList(userId: String, type: String) {
        launchRequest(
            request = { assetListResult.value = memberRepository.assetList(userId, type) },
            error = { errorState.value = it }
        )
    }

    fun useToAsset(userId: String, useDress: String, userAssetId: String, type: String) {
        launchRequest(
            request = { useToAssetResult.value = memberRepository.useToAsset(userId, useDress, userAssetId, type) },
            error = { errorState.value = it }
        )
    }

    /** The same report, under the parameter names the VIP pages call it with. */
    @Suppress("PARAMETER_NAME_CHANGED_ON_OVERRIDE")
    override fun behaviorAdd(
        triggerPoint: String, content: String, nodeType: String, category: String, node: String,
        trigger: String, newSession: String, clickId: String, listId: String
    ) = super.behaviorAdd(triggerPoint, content, nodeType, category, node, trigger, newSession, clickId, listId)
}
