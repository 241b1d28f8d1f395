/*
 * Gathers three device identifiers into fields on one shared object: OAID from the oaid library,
 * UMID from Umeng, and a box ID from the SmAntiFraud SDK. Each identifier has one listener slot.
 * Each getXAsync call stores its listener and answers at once if the field already holds a valid
 * value; otherwise the fetch callback answers later. OAID and UMID are first loaded from
 * SharedPreferences and fetched only when the cached value is invalid. startCollectDeviceId and
 * initUMConfigure start the fetches, and cleanListener empties every listener slot.
 */
package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.App
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.R
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.DeviceUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.LogUtil
import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.utils.SpUtil
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.IGetter
import com.ishumei.smantifraud.SmAntiFraud
import com.umeng.commonsdk.UMConfigure
import java.util.Timer
import java.util.TimerTask

object DeviceIDManager {
    var oaid: String? = null
    @JvmField
    var umid: String? = null
    /**
     * Set only by the SmAntiFraud success callback and never written to SharedPreferences here.
     */
    var boxId: String? = null
    private var oaidListener: OaidListener? = null
    private var smRiskListence: SmRiskListence? = null
    private var umidListener: UmidListener? = null

    fun startCollectDeviceId() {
        fetchOaid()
        fetchBoxId()
    }

    fun getBoxIdAsync(boxIdListener: SmRiskListence?) {
        smRiskListence = boxIdListener
        // A listener registered after the callback has fired gets the value here; one registered
        // earlier waits for fetchBoxId's callback. Only the latest listener is kept, so a second
        // call replaces the first.
        if (DeviceUtil.isValidIdentity(boxId)) {
            smRiskListence?.getBoxId(boxId ?: "")

        } else {
            LogUtil.d("awaiting boxId get>>>")
        }
    }

    fun getOaidAsync(oaidListener: OaidListener?) {
        this.oaidListener = oaidListener
        if (DeviceUtil.isValidIdentity(oaid)) {
            oaidListener?.onSuccess(oaid ?: "")
        } else {
            LogUtil.d("awaiting oaid get>>>")
        }
    }

    val cacheOaid: String?
        // 返回缓存
        get() {
            // Every read overwrites oaid with the stored value, so reading this property also
            // replaces any value already held in memory.
            oaid = SpUtil.getStringOrEmpty(App.instance, "KEY_CACHED_OAID")
            return oaid
        }

    val cacheUmid: String?
        // 返回缓存
        get() {
            umid = SpUtil.getStringOrEmpty(App.instance, "KEY_CACHED_UMID")
            return umid
        }

    private fun fetchOaid() {
        LogUtil.e("fetchOaid>>>>>>>")
        // Read only for its side effect of loading the cached OAID into oaid before the validity
        // check.
        cacheOaid
        if (DeviceUtil.isValidIdentity(oaid)) {
            return
        }
        DeviceID.getOAID(App.instance, object : IGetter {
            override fun onOAIDGetComplete(id: String?) {
                LogUtil.e("getOaid: $id")
                // The raw id is kept even when invalid, but only a valid one is cached and passed
                // to onSuccess.
                oaid = id
                if (DeviceUtil.isValidIdentity(oaid)) {
                    SpUtil.putString(App.instance, "KEY_CACHED_OAID", oaid)
                    oaidListener?.onSuccess(oaid ?: "")
                } else {
                    oaidListener?.onError("getOaid invalid: $id")
                }
            }

            override fun onOAIDGetError(error: Exception?) {
                LogUtil.e("getOaid error: " + error?.message)
                oaidListener?.onError("getOaid error: " + error?.message)
            }
        })
    }

    fun initUMConfigure() {
        LogUtil.e("initUMConfigure>>>>>>>")
        // Consent is submitted before init, and fetchUmid runs after init, so polling starts only
        // once the SDK is configured.
        UMConfigure.submitPolicyGrantResult(App.instance, true)
        UMConfigure.init(
            App.instance,
            App.instance.resources.getString(R.string.um_appkey),
            App.getChannel(),
            UMConfigure.DEVICE_TYPE_PHONE,
            null
        )
        fetchUmid()
    }

    fun getUmidAsync(umidListener: UmidListener?) {
        this.umidListener = umidListener
        if (DeviceUtil.isValidIdentity(umid)) {
            umidListener?.onSuccess(umid ?: "")
        } else {
            LogUtil.d("awaiting umid get>>>")
        }
    }

    private fun fetchUmid() {
        // Loads the cached UMID into umid, so a valid cached value skips both timers.
        cacheUmid
        if (DeviceUtil.isValidIdentity(umid)) {
            LogUtil.d("cache umid: $umid >>>")
            return
        }
        val timer = Timer()
        // Caps polling at 5000 ms, about 25 polls at 200 ms, by cancelling the polling timer. It runs on that
        // timer, so a success (timer.cancel()) drops it and the listener gets no error after onSuccess.
        timer.schedule(object : TimerTask() {
            override fun run() {
                timer.cancel()
                LogUtil.e("Timer cancel; getUmid timeout")
                umidListener?.onError("getUmid timeout")
            }
        }, 5000)
        // Polls immediately and then every 200 ms on the timer's own thread, so listener callbacks
        // from here arrive off the main thread.
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (getUmid()) {
                    umidListener?.onSuccess(umid ?: "")
                    LogUtil.e("Timer cancel; getUmid success: $umid")
                    this.cancel()
                    timer.cancel()
                }
            }
        }, 0, 200)
    }

    private fun getUmid(): Boolean {
        umid = UMConfigure.getUMIDString(App.instance)
        LogUtil.e("getUmid: $umid")
        // Any non-null UMID stops polling and is reported as success, even one that
        // isValidIdentity rejects. Only valid values are cached.
        if (umid != null) {
            if (DeviceUtil.isValidIdentity(umid)) {
                SpUtil.putString(App.instance, "KEY_CACHED_UMID", umid)
            }
            return true
        } else return false
    }

    /**
     * After this, results from fetches still in progress are dropped, because each callback calls
     * its listener through ?.
     */
    fun cleanListener() {
        smRiskListence = null
        oaidListener = null
        umidListener = null
    }

    private fun fetchBoxId() {
        SmAntiFraud.registerServerIdCallback(object : SmAntiFraud.IServerSmidCallback {
            override fun onSuccess(boxId: String) {
                LogUtil.e("onSuccess boxId:", boxId)
                val cacheBoxId: String =
                    SpUtil.getString(App.instance, "BOX_ID", "")
                // A box ID equal to the one stored under BOX_ID is skipped, which leaves boxId
                // unset and the listener uncalled. For example, if the stored value is "x1" and
                // the callback delivers "x1", nothing is reported.
                if (DeviceUtil.isValidIdentity(boxId) && boxId != cacheBoxId) {
                    DeviceIDManager.boxId = boxId
                    smRiskListence?.getBoxId(boxId)
                } else {
                    LogUtil.d("boxId is cacheBoxId")
                }
            }

            override fun onError(errCode: Int) {
                LogUtil.e("设备信息获取失败，onError: $errCode")
            }
        })
        val smOption = SmAntiFraud.SmOption()
        smOption.setOrganization(App.instance.resources.getString(R.string.sm_appid))
        smOption.setAppId("default")
        smOption.setPublicKey(App.instance.resources.getString(R.string.sm_key))
        smOption.setNotCollect(HashSet<String>())
        // The callback is registered before create runs on a new thread, so a result produced
        // during setup reaches the registered listener.
        Thread {
            if (!SmAntiFraud.create(App.instance, smOption)) {
                LogUtil.e("数美设备信息:初始化失败")
            }
        }.start()
    }

    interface OaidListener {
        fun onSuccess(oaid: String)
        fun onError(errorMsg: String)
    }

    interface UmidListener {
        fun onSuccess(umid: String)
        fun onError(errorMsg: String)
    }

    interface SmRiskListence {
        fun getBoxId(boxId: String)
    }

}
