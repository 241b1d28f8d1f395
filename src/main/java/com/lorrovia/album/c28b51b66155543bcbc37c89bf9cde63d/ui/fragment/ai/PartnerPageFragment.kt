/*
 * Runs the AI partner tab. It loads the roles, opens one, fetches that role's detail and scenes,
 * and asks the server whether chat is allowed before it starts a session and sends messages. Every
 * server answer arrives through a view-model result observed in initObserver, and each observer
 * triggers the next call in the chain: list, last session, openRole, detail, unlock check, chat
 * init. The observers and click handlers share companionData, detail, sessionId and remain. The
 * unlock and restore branches open dialogs whose listeners call back into lookAds, goSDK and the
 * dialog helpers below.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.fragment.ai

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdIdGenerator
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ad.AdShowManager
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseFragment
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.ToastUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.CompanionListData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.data.model.remote.ai.RoleCompanionDetailData
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.databinding.FragmentPartnerBinding
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.MainActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.ai.ChatRecordActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.activity.ai.SceneChatActivity
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.LoadingDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.AITipDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.ChatMoreDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.FeedBackDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.RoleRechargeDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.ui.dialog.ai.RoleUnlockDialog
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ads.AdsViewModel
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.ai.PartnerViewModel
import kotlin.jvm.internal.Ref

private const val ROLE_COMPANION_PURCHASE_SOURCE = "role_companion"

private const val ROLE_RECHARGE_REQUEST_CODE = 93

/**
 * Total ads the unlock dialog asks for; the server's adCount is shown as the part already done.
 */
private const val LOCK_AD_TASK_COUNT = 3

private const val ROLE_ICONS_PER_AD = 2

/**
 * Wait after the unlock dialog's second thought before the VIP offer opens; the post does nothing
 * once the fragment is no longer added.
 */
private const val RECHARGE_DECISION_TIMEOUT_MILLIS = 1000L

/**
 * The AI partner tab: the roles, the open role's detail, scenes and chat. The role of the last session opens
 * first. A chat the server reports locked offers the role's unlock ads ([LOCK_AD_TASK_COUNT]) or, on a second
 * thought, the VIP offer; a chat whose free messages are spent offers a restore by ad or the earn tab.
 */
class PartnerPageFragment : BaseFragment<FragmentPartnerBinding, PartnerViewModel>() {
    /**
     * The app-wide ad view model, read on first use and handed to every ad delegate and to the
     * unlock dialog.
     */
    val adsViewModel: AdsViewModel by lazy { App.adsViewModel }

    /** The open role's companion: restores and ad reports name its id. */
    var companionData: CompanionListData? = null

    var feedBackDialog: FeedBackDialog? = null

    /** The chat records: a picked record's companion opens. */
    val chatRecordLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val companionId = result.data?.getStringExtra(ChatRecordActivity.EXTRA_COMPANION_ID)
        // Needs both RESULT_OK and an id found in the loaded roles; a cancel, a missing extra or
        // an unknown id opens nothing.
        if (result.resultCode == Activity.RESULT_OK) roles.firstOrNull { it.id == companionId }?.let { openRole(it) }
    }

    /**
     * One group id for this fragment instance, shared by every tip listener it creates.
     */
    private val adGroupId = AdIdGenerator.generateIdForAdGroupId()
    private var roles: List<CompanionListData> = emptyList()
    /**
     * Set only from a detail answer matching companionData; while it is null, send and checkUnlock
     * do nothing.
     */
    private var detail: RoleCompanionDetailData? = null
    /**
     * Filled by chat init; the unlock observer inits only while it is null, so a repeated unlock
     * check does not open a second session.
     */
    private var sessionId: String? = null
    /**
     * Last free-message count from the server; send refuses non-VIP users at zero or below.
     */
    private var remain = 0

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?) =
        FragmentPartnerBinding.inflate(inflater, container, false)

    override fun getViewModelClass() = PartnerViewModel::class.java

    override fun initObserver() {
        // Chips are rebuilt from scratch and a null list gives none; the last session is asked for
        // only after roles is set, so its observer can match against the list.
        viewModel.roleCompanionListResult.observe(viewLifecycleOwner, FunctionObserver { list ->
            roles = list.orEmpty()
            binding.roleList.removeAllViews()
            roles.forEach { role -> addChip(binding.roleList, role.roleName) { openRole(role) } }
            viewModel.chatLastSession()
        })
        viewModel.chatLastSessionResult.observe(viewLifecycleOwner, FunctionObserver { last ->
            // unless the user has already chosen a role
            if (companionData == null) (roles.firstOrNull { it.id == last?.companionId } ?: roles.firstOrNull())?.let { openRole(it) }
        })
        viewModel.roleCompanionDetailResult.observe(viewLifecycleOwner, FunctionObserver { data ->
            // a late answer for a role the user has left is dropped
            detail = data?.takeIf { it.id == companionData?.roleId } ?: return@FunctionObserver
            // data is non-null from here on, since takeIf passed.
            binding.roleName.text = data.roleName
            binding.roleIntro.text = data.intro
            showRemain(data.remainCount)
            // A detail never opens the chat by itself; the unlock check decides, e.g. an unlocked
            // answer leads to roleChatInit.
            checkUnlock()
        })
        viewModel.chatUnlockCheckResult.observe(viewLifecycleOwner, FunctionObserver { data ->
            val role = detail ?: return@FunctionObserver
            data ?: return@FunctionObserver
            showRemain(data.remainCount)
            // unlocked is tested first, so an answer with both flags opens the chat; with neither
            // flag the free messages are spent and the restore tip with the earn tab shows.
            when {
                data.unlocked -> if (sessionId == null) viewModel.roleChatInit(role.id, role.comicId.orEmpty(), "")
                data.locked -> showUnlock(data.adCount)
                else -> showTip(withSdk = true)
            }
        })
        viewModel.roleChatInitResult.observe(viewLifecycleOwner, FunctionObserver { data ->
            sessionId = data?.sessionId ?: return@FunctionObserver
            showRemain(data.remainCount)
            addMessage(data.greeting)
        })
        viewModel.roleChatSendResult.observe(viewLifecycleOwner, FunctionObserver { data ->
            showRemain(data?.remainCount ?: return@FunctionObserver)
            addMessage(data.reply)
        })
        // a restored or unlocked chat goes on once the server confirms it
        viewModel.chatRestoreResult.observe(viewLifecycleOwner, FunctionObserver { checkUnlock() })
        viewModel.sceneListResult.observe(viewLifecycleOwner, FunctionObserver { scenes ->
            binding.sceneList.removeAllViews()
            scenes.orEmpty().forEach { scene ->
                addChip(binding.sceneList, scene.sceneName) {
                    // The role name is read when the chip is tapped, from the role open at that
                    // moment.
                    startActivity(Intent(mContext, SceneChatActivity::class.java)
                        .putExtra(SceneChatActivity.EXTRA_SCENE_ID, scene.id)
                        .putExtra(SceneChatActivity.EXTRA_ROLE_ID, scene.roleId)
                        .putExtra(SceneChatActivity.EXTRA_ROLE_NAME, companionData?.roleName))
                }
            }
        })
        viewModel.feedbackRoleResult.observe(viewLifecycleOwner, FunctionObserver { ToastUtil.showMessage("感谢你的反馈") })
        viewModel.errorState.observe(viewLifecycleOwner, FunctionObserver { ToastUtil.showMessage(it) })
    }

    override fun initData() {
        // The only request started here; every later call follows from the list observer.
        viewModel.roleCompanionList()
    }

    override fun initClick() {
        binding.send.setOnClickListener {
            val role = detail ?: return@setOnClickListener
            // Trimmed, so input of only spaces counts as empty and stays in the field.
            val text = binding.input.text.toString().trim()
            val session = sessionId
            if (text.isEmpty()) return@setOnClickListener
            // without a chat (locked, or no free message left) the server is asked again, which offers the way on
            if (session == null || (remain <= 0 && !App.isVip())) return@setOnClickListener checkUnlock()
            // The field is cleared and the user's line shown before the server answers; the reply
            // comes through roleChatSendResult.
            binding.input.setText("")
            addMessage("我：$text")
            viewModel.roleChatSend(role.id, role.comicId.orEmpty(), text, session)
        }
        binding.more.setOnClickListener { ChatMoreDialog(requireContext(), ChatMoreListener(this)).show() }
    }

    /** A reward ad for the AI chat; a fully watched one is counted by [tipDialog]. */
    fun lookAds(adGroupId: String, tipDialog: AITipDialog) {
        // A fresh loading dialog for each ad; the VIP flag goes to the ad manager with it.
        val delegate = LookAdsStateDelegate(adGroupId, this, tipDialog, adsViewModel, "role_unlock", LoadingDialog(requireContext()))
        AdShowManager.showRewardAd(activity, delegate, App.isVip())
    }

    /** The earn (H5 tasks) tab. */
    fun goSDK() {
        (activity as? MainActivity)?.goSDK()
    }

    private fun openRole(role: CompanionListData) {
        companionData = role
        // Clearing detail and sessionId first stops send and unlock checks until the new role's
        // detail arrives, and drops the old role's messages from view.
        detail = null
        sessionId = null
        binding.messages.removeAllViews()
        // Detail and scenes are asked for by roleId; the detail observer compares the answer's id
        // with this same roleId.
        viewModel.roleCompanionDetail(role.roleId)
        viewModel.sceneList(role.roleId)
    }

    private fun checkUnlock() {
        // Before any detail has arrived this does nothing.
        detail?.let { viewModel.chatUnlockCheck(it.id, it.comicId.orEmpty(), "") }
    }

    /** The role's unlock ads, [done] of them watched; a second thought brings the VIP offer. */
    private fun showUnlock(done: Int) {
        // Unlocking shows the plain ad tip; a second thought schedules the VIP offer after the
        // delay.
        RoleUnlockDialog(requireContext(), LOCK_AD_TASK_COUNT, adsViewModel).setDoneCount(done)
            .setOnUnlockListener { showTip(withSdk = false) }
            .setOnThinkAgainListener { binding.root.postDelayed({ if (isAdded) showRecharge() }, RECHARGE_DECISION_TIMEOUT_MILLIS) }
            .show()
    }

    /** The VIP offer at the role's price: exploring opens the VIP tab; closing it brings an interstitial. */
    private fun showRecharge() {
        // With no detail the price shown is empty.
        val dialog = RoleRechargeDialog(requireContext()).setPrice(detail?.price.orEmpty())
        dialog.setOnExploreListener { (activity as? MainActivity)?.goVip() }
            .setOnThinkAgainListener { AdShowManager.showIntersAd(activity, VipDialogCloseAdDelegate(adsViewModel), App.isVip()) }
            .show()
        // Called after show(), so the native ad goes into the dialog's own ad view.
        AdShowManager.showNativeAd(activity, dialog.binding.nativeAdView, VipDialogNativeAdDelegate(adsViewModel), App.isVip())
    }

    /** The ad tip: a plain one for the unlock ads, the ad-or-earn-tab one for a restore. */
    private fun showTip(withSdk: Boolean) {
        val ref = Ref.ObjectRef<AITipDialog>()
        // The dialog takes the listener in its constructor, so the listener is built first with an
        // empty holder, and the holder gets the dialog on the next line.
        val listener = if (withSdk) SdkTipListener(this, adGroupId, ref) else AdTipListener(this, adGroupId, ref)
        ref.element = AITipDialog(requireContext(), listener, withSdk)
        ref.element.show()
    }

    private fun showRemain(count: Int) {
        remain = count
        // VIP users see no count; remain is still stored for the send check.
        binding.remain.text = if (App.isVip()) "" else "剩余${count}条"
    }

    private fun addMessage(text: String?) {
        binding.messages.addView(TextView(mContext).apply {
            this.text = text
            setTextColor(mContext.getColor(R.color.text_dark))
            // setPadding takes pixels, so the spacing does not scale with screen density.
            setPadding(0, 8, 0, 8)
        })
    }

    private fun addChip(parent: LinearLayout, text: String?, onClick: () -> Unit) {
        parent.addView(TextView(mContext).apply {
            this.text = text
            setBackgroundResource(R.drawable.bg_button)
            setTextColor(mContext.getColor(R.color.white))
            setPadding(24, 12, 24, 12)
            setOnClickListener { onClick() }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 8, 16, 8) })
    }
}
