/*
 * Runs the rewarded-interstitial ad service: it loads one ad at a time through the ad provider,
 * tracks whether that ad is caching, cached or showing, shows it on request, and reports each
 * result to its listeners and to analytics. Loading starts from handleCaching, which is called at
 * startup, when mediation is ready, after remote config, on resume, when the network comes back,
 * one second after an ad closes and 30 seconds after a load fails. The provider calls back into
 * the TTPRewardedInterstitialsListener methods, and these move the status and tell every delegate
 * in mListeners. The native or Unity delegate comes first in that list, then this object, so popup
 * pause and resume happen here.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android.TTPNativeRewardedInterstitialsDelegate
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.unity.TTPUnityRewardedInterstitialsDelegate
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.AppsFlyer
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.ECPMService
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdProvider
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsProvider
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import java.util.Timer
import java.util.TimerTask

import org.json.JSONException
import org.json.JSONObject

/**
 * Names of the remote config parameters this service subscribes to; only disableAds is requested,
 * although onRemoteConfigReady also reads the key.
 */
private val mRemoteParametersSet = object : HashSet<String?>() {
    init {
        add("disableAds")
    }
}

class TTPRewardedInterstitialsImpl(serviceMap: TTPServiceManager.ServiceMap, globalConfig: JSONObject?) :
        TTPService,
        RewardedInterstitials,
        RemoteConfig.Listener,
        TTPNoAdsItemPurchased,
        TTPRewardedInterstitialsDelegate,
        TTPRewardedInterstitialsListener {

    /**
     * Starts true and can only be turned off, either by remote config disableAds or by a key that
     * is empty or equal to "disable"; while false, handleCaching never loads.
     */
    private var mEnabled: Boolean
    private var mAdId: String? = null
    private var mLocation: String? = null
    private var mAdNetwork: String? = null
    private val mAppInfo: TTPAppInfo
    private val mPopupMgr: PopupMgr?
    private val mPopupNotifier: PopupNotifier?
    private val mEcpm: ECPMService?
    private val mAnalytics: Analytics?
    private val mAppsFlyer: AppsFlyer?
    private val mSessionMgr: TTPSessionMgr?
    private val mAdProvider: TTPAdProvider
    private val mRewardedInterstitialProvider: TTPRewardedInterstitialsProvider
    /**
     * True only when a RemoteConfig service exists and is enabled; handleCaching waits until
     * onRemoteConfigReady clears it.
     */
    private var mWaitForRemote = false
    /**
     * Starts false and is set only by the connectivity receiver, so no ad loads and isReady stays
     * false until that receiver has run.
     */
    private var mConnected: Boolean = false
    /**
     * Every delegate that hears readiness, show failure and close results, in the order they were
     * added: the external delegate, then this object.
     */
    private var mListeners: MutableList<TTPRewardedInterstitialsDelegate>
    /**
     * The native delegate when no Unity messenger is registered, otherwise the Unity delegate;
     * onAdShown calls onShown on it alone.
     */
    private val externalListener: TTPRewardedInterstitialsDelegate
    /**
     * Set by onUserEarnedReward and cleared when a show starts or ends, so a close reports
     * shouldReward true only if the reward arrived during that show.
     */
    private var mRewarded: Boolean = false
    /**
     * When true, isReady refuses to show unless the caller passes force.
     */
    private var mNoAdsPurchased = false
    /**
     * Ad unit key passed to loadAd; a non-blank key from remote config replaces the local one.
     */
    private var mKey: String? = null
    /**
     * Moves NotCached → Caching → Cached → Showing → NotCached; failures reset it to NotCached,
     * and each write from a callback holds the object's lock.
     */
    private var mStatus: CachingAdStatus

    /**
     * Impression-level revenue data from onILRD for the current ad; dismissAds copies it into the
     * close result and then resets it.
     */
    private var mIlrdData: JSONObject = JSONObject()
    private var mApplicationInBG: Boolean

    /**
     * Counters per instance that feed the Times Per Session value in logAnalyticsForProvider;
     * nothing shown resets them.
     */
    private var rewardCounter: Int = 0
    private var viewCounter: Int = 0
    /**
     * Retry timer set after a load failure; pausing cancels it so no retry runs in the background.
     */
    private var mTimer: Timer? = null

    /**
     * Test device ids taken from the global config's testDevices array.
     */
    private val mTestDevices: MutableList<String> = mutableListOf()

    companion object {
        private const val TAG: String = "TTPRewardedInterImpl"
    }

    init {
        Log.d(TAG, "RewardedInterstitials starts.")
        mEnabled = true
        mAppInfo = serviceMap.getService(TTPAppInfo::class.java) as TTPAppInfo
        mPopupMgr = serviceMap.getService(PopupMgr::class.java) as PopupMgr?
        mPopupNotifier = serviceMap.getService(PopupNotifier::class.java) as PopupNotifier?
        mEcpm = serviceMap.getService(ECPMService::class.java) as ECPMService?
        mAnalytics = serviceMap.getService(Analytics::class.java) as Analytics?
        mAppsFlyer = serviceMap.getService(AppsFlyer::class.java) as AppsFlyer?
        mSessionMgr = serviceMap.getService(TTPSessionMgr::class.java) as TTPSessionMgr?
        mAdProvider = serviceMap.getService(TTPAdProvider::class.java) as TTPAdProvider

        mRewardedInterstitialProvider = mAdProvider.rewardedInterstitialsProvider
        // Sends every load, show and reward callback from the provider to this object.
        mRewardedInterstitialProvider.setListener(this)

        (serviceMap.getService(TTPAppLifeCycleMgr::class.java) as TTPAppLifeCycleMgr).register(object : AppLifeCycleOptionalListener {
            // Cancelling the timer here stops a pending 30 second retry; onResume then tries a
            // load directly.
            override fun onPaused() {
                mApplicationInBG = true
                mTimer?.cancel()
                mTimer = null
            }
            override fun onResume(sessionState: TTPSessionMgr.SessionState) {
                mApplicationInBG = false
                Log.d(TAG, "onResume")
                handleCaching()
            }
        })
        // With no RemoteConfig, or a disabled one, mWaitForRemote stays false and loading can
        // start without it.
        val remoteConfig = serviceMap.getService(RemoteConfig::class.java) as RemoteConfig?
        if(remoteConfig != null && remoteConfig.isEnabled) {
            mWaitForRemote = true
            remoteConfig.addListener(this, mRemoteParametersSet)
        }

        mListeners = mutableListOf()
        val messenger = serviceMap.getService(TTPUnityMessenger::class.java) as TTPUnityMessenger?
        externalListener = when (messenger) {
            null -> TTPNativeRewardedInterstitialsDelegate(mAppInfo.activity)
            else -> TTPUnityRewardedInterstitialsDelegate(messenger)
        }
        mListeners.add(externalListener)
        mListeners.add(this)
        (serviceMap.getService(Billing::class.java) as Billing?)?.apply {
            registerNoAdsItemPurchasedListener(this@TTPRewardedInterstitialsImpl)
            mNoAdsPurchased = isNoAdsItemPurchased()
        }

        val configuration = (serviceMap.getService(TTPConfiguration::class.java) as TTPConfiguration).getConfiguration("rewardedInterstitials")
        // org.json optString gives an empty string when the entry is missing, which cacheAd treats
        // as no key.
        mKey = configuration.optString("rewardedInterAdMobKey")
        Log.v(TAG, "initRewardedInterstitialsService:key=$mKey")

        val testDevices = globalConfig?.optJSONArray("testDevices")
        if(testDevices != null) {
            for (i in 0 until testDevices.length()) {
                // Entries that yield null are skipped.
                testDevices.optString(i, null)?.let {
                    mTestDevices.add(it)
                }
            }
        }

        mStatus = CachingAdStatus.NotCached

        mApplicationInBG = false

        // When back online, listeners hear adIsReady if the provider still holds a loaded ad that
        // isn't NotCached; otherwise a load is tried. When offline, every listener hears
        // adIsNotReady.
        mAppInfo.activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                mConnected = TTPUtils.isNetworkAvailable(mAppInfo.activity)
                Log.d(TAG, "reachabilityChangedRV")
                when (mConnected) {
                    true -> {
                        if (mRewardedInterstitialProvider.loaded() && mStatus != CachingAdStatus.NotCached) {
                            mListeners.forEach {
                                it.adIsReady()
                            }
                        } else {
                            handleCaching()
                        }
                    }
                    else -> {
                        mListeners.forEach {
                            it.adIsNotReady()
                        }
                    }
                }
            }
        }, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Runs last so every field the loading conditions read is already set.
        initAdmob()
    }

    override fun getServiceVersion(): String {
        return TTPUtils.parseServiceVersion("5.4.2.177.1")
    }

    /**
     * Does nothing, and leaves the status NotCached, when the key is null or empty; otherwise sets
     * Caching before calling loadAd, so handleCaching can't start a second load.
     */
    private fun cacheAd() {
        Log.d(TAG, "cacheAd")
        if(mKey == null || mKey!!.isEmpty()) {
            Log.d(TAG, "Missing rewardedInterstitials key - ad will not load")
            return
        }
        TTPBreadCrumbs.writeBreadCrumb("cachingAd: RewardedInter")
        mStatus = CachingAdStatus.Caching
        sendAdRequestEvent()
        mRewardedInterstitialProvider.loadAd(mKey)
    }

    /**
     * set to emit an event when a user completes the watching reward ad
     */
    private fun dismissAds() {
        // Closed or failed to show: the next load may start.
        synchronized(this) {
            mStatus = CachingAdStatus.NotCached
        }

        if(mRewarded) {
            // The reward event is logged before shouldReward is built, and mRewarded is cleared
            // only after listeners get it.
            logAnalyticsForProvider(true)
        }
        val rewardParams = JSONObject()
        try {
            rewardParams.put("shouldReward", mRewarded)
            // ILRD keys are added after shouldReward, so a key of the same name replaces it.
            mIlrdData.keys().forEach {
                rewardParams.put(it, mIlrdData.get(it))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // This object's own onClosedWithResult is reached through the list, which closes the popup
        // and resumes popups.
        mListeners.forEach {
            it.onClosedWithResult(rewardParams)
        }
        mIlrdData = JSONObject()

        logAdEvent("Rewarded Interstitials Complete View")
        mRewarded = false
        // The next load waits one second and runs on the main looper; handleCaching still checks
        // every loading condition then.
        Handler(Looper.getMainLooper()).postDelayed({
            handleCaching()
        }, 1000)
    }

    /**
     * Ends the timed rvInterPopupShown event that startPopupEvent opened, with cancelled telling
     * how the popup ended.
     */
    private fun endPopupEvent(cancelled: Boolean) {
        try {
            val info = JSONObject()
            info.put("cancelled", cancelled)
            mAnalytics?.endLogEvent("rvInterPopupShown", info)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to endPopupEvent. exception -$e")
            e.printStackTrace()
        }
    }

    @Synchronized
    private fun handleCaching() {
        Log.d(TAG, "handleCaching")
        // The whole method holds the lock (@Synchronized), so the check for NotCached and
        // cacheAd's set to Caching are one step for the Timer thread and the main-looper handler.
        // Loads only in the foreground, while online, after remote config, while enabled, once
        // mediation is up, and when the status is NotCached.
        if (!mApplicationInBG
                && mConnected
                && (!mRewardedInterstitialProvider.loaded() || mStatus != CachingAdStatus.Cached)
                && mStatus == CachingAdStatus.NotCached
                && !mWaitForRemote
                && mEnabled
                && mAdProvider.isMediationInitiated()) {
            cacheAd()
        }
    }

    /**
     * If mediation is already up, loading is tried at once; otherwise the callback registered with
     * the ad provider tries it later.
     */
    private fun initAdmob() {
        Log.d(TAG, "initAdmob")
        if (mAdProvider.isMediationInitiated()) {
            Log.d(TAG, "initAdmob::admobInitialized")
            handleCaching()
        } else {
            mAdProvider.register {
                Log.d(TAG, "initAdmob::admobInitialized")
                handleCaching()
            }
        }
    }

    /**
     * Logs two events when an ad closes: the completed view with provider, ad id and location,
     * then an adClosed record whose click, eCPM and version fields are fixed values.
     */
    private fun logAdEvent(name: String) {
        try {
            val params = JSONObject()
            params.put("adProvider", mAdNetwork ?: "admob-unknown")
            params.put("Unique Ad ID", mAdId ?: "NA")
            params.put("location", mLocation ?: "NA")
            mAnalytics?.logEvent(1L, name, params, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            val params = JSONObject()
            params.put("adClicked", false)
            params.put("adEcpm", 0)
            params.put("adLeftApplication", false)
            params.put("adProvider", mAdNetwork ?: "admob-unknown")
            params.put("adProviderVersion", "NA")
            params.put("adSdkVersion", "NA")
            params.put("adType", "REWARDED_INTERSTITIAL")
            params.put("adStatus","NA")
            params.put("platform","ANDROID")
            mAnalytics?.logEvent(2L, "adClosed", params, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun logAdIsReady(isReady: Boolean) {
        try {
            val info = JSONObject()
            info.put("adProvider", mAdNetwork ?: "admob-unknown")
            info.put("Ad Is Ready", isReady)
            mAnalytics?.logEvent(1L, "Rewarded Interstitials Ad Is Ready", info, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Increments the counter for the chosen event before logging it; for example a third view
     * sends "3", and any count of 10 or more sends "10+".
     */
    private fun logAnalyticsForProvider(reward: Boolean) {
        val name = when (reward) {
            true -> "Rewarded Interstitials Reward Achieved"
            else -> "Rewarded Interstitials View"
        }
        val counter = when(reward) {
            true -> ++rewardCounter
            else -> ++viewCounter
        }
        val timesPerSession = if (counter < 10) counter.toString() else "10+"
        try {
            val bqParams = JSONObject()
            bqParams.put("adProvider", mAdNetwork ?: "admob-unknown")
            bqParams.put("Times Per Session", timesPerSession)
            bqParams.put("Unique Ad ID", mAdId ?: "NA")
            bqParams.put("location", mLocation ?: "NA")
            mAnalytics?.logEvent(1L, name, bqParams, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        Log.d(TAG, "Log Analytics Event :: $name adProvider=$mAdNetwork Times Per Session=$timesPerSession")
    }

    private fun sendAdRequestEvent() {
        try {
            val info = JSONObject()
            info.put("adType", "REWARDED_INTERSTITIAL")
            mAnalytics?.logEvent(4L, "adRequest", info, false, true)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to sendAdRequestEvent to log rewarded interstitial. exception -$e")
            e.printStackTrace()
        }
    }

    private fun startPopupEvent() {
        // The true flag marks this as a timed event that endPopupEvent closes.
        mAnalytics?.logEvent(4L, "rvInterPopupShown", null, true, true)
    }

    //region RemoteConfig.Listener
    override fun onRemoteConfigReady(parameters: JSONObject?) {
        // Always clears mWaitForRemote and retries loading, even when parameters is null and
        // nothing else changes.
        Log.d(TAG, "onRemoteConfigReady:parameters=$parameters")

        if (parameters != null) {
            val key = parameters.optString("rewardedInterAdMobKey")
            if (key != null && key.isNotBlank()) mKey = key
            // The default is !mEnabled, so a missing disableAds keeps the current state: with
            // mEnabled true, optBoolean returns false and mEnabled stays true; disableAds true
            // sets it false.
            mEnabled = !parameters.optBoolean("disableAds", !mEnabled)
            mKey?.let {
                if (it.isEmpty() || it == "disable") mEnabled = false
            }
            if (!mEnabled) Log.v(TAG, "disabling due to remote configuration")
        }
        Log.v(TAG, "onRemoteConfigUpdate: key = $mKey")

        mWaitForRemote = false
        handleCaching()
    }
    //endregion

    //region Rewarded ads event
    override fun onAdClicked(adNetwork: String?) {
        Log.d(TAG, "onAdClicked: adNetwork=$adNetwork")
    }

    override fun onAdClosed(adNetwork: String?) {
        Log.d(TAG, "onAdDismissedFullScreenContent: adNetwork=$adNetwork mRewarded=$mRewarded")
        dismissAds()
    }

    /**
     * Resets the status and tells listeners the ad isn't ready, then, in the foreground only,
     * replaces any pending retry with a new one 30 seconds out. The Timer thread calls
     * handleCaching, which is synchronized for this reason.
     */
    override fun onAdFailedToLoad(adNetwork: String?, loadAdError: String?) {
        Log.d(TAG, "onAdFailedToLoad: $loadAdError")
        TTPBreadCrumbs.writeBreadCrumb("cachingError: RewardedInter")
        synchronized(this) {
            mStatus = CachingAdStatus.NotCached
        }

        logAdIsReady(false)
        mListeners.forEach { listener ->
            listener.adIsNotReady()
        }
        if(!mApplicationInBG) {
            mTimer?.cancel()
            mTimer = Timer().also {
                it.schedule(object : TimerTask() {
                    override fun run() {
                        handleCaching()
                    }
                }, 30000)
            }
        }
    }

    override fun onAdFailedToShow(adError: String?) {
        Log.d(TAG, "onAdFailedToShowFullScreenContent:adNetwork=$mAdNetwork  code=$adError")
        dismissAds()
    }

    override fun onAdLoaded(adNetwork: String?) {
        // Kept for later analytics and popup calls; events sent before any ad loads use
        // "admob-unknown".
        mAdNetwork = adNetwork
        Log.d(TAG, ": onRewardedInterstitialAdLoaded:adNetwork=$mAdNetwork")

        TTPBreadCrumbs.writeBreadCrumb("adCached: RewardedInter")
        synchronized(this) {
            mStatus = CachingAdStatus.Cached
        }

        logAdIsReady(true)
        mListeners.forEach { listener ->
            listener.adIsReady()
        }
    }

    /**
     * Sets Showing and logs one view; it tells only the external delegate onShown, because show()
     * already called this object's own onShown.
     */
    override fun onAdShown(adNetwork: String?) {
        mRewarded = false
        Log.d(TAG, "onAdShowedFullScreenContent")
        Log.v(TAG, "local log - adShow , params - ${mRewardedInterstitialProvider.getAdShowEventParameters()}")
        Log.v(TAG, "local log - custom_ad_impression params - ${mRewardedInterstitialProvider.createFirebaseAdImpressionEvent()}")

        synchronized(this) {
            mStatus = CachingAdStatus.Showing
        }

        logAnalyticsForProvider(false)

        externalListener.onShown()

        mPopupMgr?.onDidShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
    }

    /**
     * This object is in mListeners only for close and show-failed events; readiness needs no
     * action here.
     */
    override fun adIsNotReady() {}

    override fun adIsReady() {}

    /**
     * Runs once per close through dismissAds, ending the popup session that onShown opened.
     */
    override fun onClosedWithResult(ilrdData: JSONObject?) {
        mPopupMgr?.onClose(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        mPopupNotifier?.requestPopupAction(PopupNotifier.Action.RESUME, TTPRewardedInterstitialsImpl::class.simpleName)
    }

    override fun onShowFailed() {
        mPopupMgr?.onShowFailed(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
    }

    override fun onShown() {
        mPopupMgr?.onShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL, mLocation, mAdNetwork ?: "admob-unknown")
        mPopupNotifier?.requestPopupAction(PopupNotifier.Action.PAUSE, TTPRewardedInterstitialsImpl::class.simpleName)
    }

    override fun onILRD(ilrdParams: JSONObject?) {
        Log.d(TAG, "onPaidEvent: ")
        // A null payload clears it, so an earlier ad's data is not reused.
        mIlrdData = ilrdParams ?: JSONObject()
    }

    override fun onUserEarnedReward(rewardAmount: Int, rewardType: String?, adNetwork: String?) {
        Log.d(TAG, "onRewarded: rewardItem=$rewardType amount=$rewardAmount")
        mRewarded = true
    }
    //endregion

    //region RewardedInterstitials
    override fun isReady(force: Boolean): Boolean {
        // True only for a cached ad while online, when the popup manager, if present, agrees, and
        // when no-ads isn't purchased unless force is set. A null popup manager counts as allowed.
        return (mStatus == CachingAdStatus.Cached && mConnected && (mPopupMgr?.shouldShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL) != false) && (force || !mNoAdsPurchased))
    }

    override fun popupCancelled() {
        Log.d(TAG, "popupCancelled: ")
        mPopupMgr?.onClose(TTPsourceType.TTP_REWARDED_INTERSTITIAL_POPUP)
        mPopupNotifier?.requestPopupAction(PopupNotifier.Action.RESUME, TTPRewardedInterstitialsImpl::class.simpleName)
        // Ends the timed popup event as cancelled; show ends it as not cancelled.
        endPopupEvent(true)
    }

    override fun popupShown() {
        Log.d(TAG, "popupShown: ")
        mPopupMgr?.onShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL_POPUP, mLocation, mAdNetwork ?: "admob-unknown")
        mPopupNotifier?.requestPopupAction(PopupNotifier.Action.PAUSE, TTPRewardedInterstitialsImpl::class.simpleName)
        startPopupEvent()
    }


    /**
     * Stores the location before the readiness check, so later events use it even when this
     * returns false. Returns false only when isReady fails; once the popup manager has been told
     * of the request it returns true, even on the show-failed path.
     */
    override fun show(location: String?, force: Boolean): Boolean {
        Log.d(TAG, "show: $location")
        mLocation = location
        endPopupEvent(false)
        if(!isReady(force)) {
            return false
        }
        mPopupMgr?.onRequestShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        // The status is read again here; if it is no longer Cached, listeners get onShowFailed and
        // adIsNotReady instead of a show.
        if (mStatus != CachingAdStatus.Cached) {
            Log.e(TAG, "show:: isLoaded returned false")
            mListeners.forEach { listener ->
                listener.onShowFailed()
            }
            mListeners.forEach { listener ->
                listener.adIsNotReady()
            }
            return true
        }

        // The provider's show and the popup pause run together on the UI thread.
        mAppInfo.activity.runOnUiThread {
            mRewardedInterstitialProvider.show(location)
            onShown()
        }

        // Set right away, without waiting for onAdShown, so isReady returns false and a second
        // show call is refused while this one starts.
        synchronized(this) {
            mStatus = CachingAdStatus.Showing
        }

        mListeners.forEach { listener ->
            listener.adIsNotReady()
        }
        return true
    }
    //endregion

    override fun noAdsPurchased(value: Boolean) {
        Log.d(TAG, "noAdsPurchased:value=$value")
        // Only isReady reads this; no ad is loaded or removed when it changes.
        mNoAdsPurchased = value
    }
}
