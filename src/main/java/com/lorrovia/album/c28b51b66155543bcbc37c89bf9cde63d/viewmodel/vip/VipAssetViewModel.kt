/*
 * Lists the user's decoration assets of one type and sets one of them as worn, passing userId and
 * type straight through to MemberRepository; AvatarViewModel, WallViewModel,
 * ExclusiveWallViewModel and MedalViewModel extend it without adding members, so each of those
 * screens gets its own instance of the same two calls.
 */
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

    /**
     * In NetworkJobsTest, a call with useDress "1" for asset a2 of type 2 leaves that type's
     * listed assets with useDress values 0 and 1.
     */
    fun useToAsset(userId: String, useDress: String, userAssetId: String, type: String) {
        launchRequest(
            request = { useToAssetResult.value = memberRepository.useToAsset(userId, useDress, userAssetId, type) },
            error = { errorState.value = it }
        )
    }
}
