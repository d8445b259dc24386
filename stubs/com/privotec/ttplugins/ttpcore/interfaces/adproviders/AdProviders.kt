/*
 * Stand-in for the plug-in core (com.privotec.ttplugins.ttpcore), the maker's own library, which no
 * registry serves: only the members that the rewarded-interstitial service calls.
 */
package com.privotec.ttplugins.ttpcore.interfaces.adproviders

import org.json.JSONObject

interface TTPAdProvider {
    val rewardedInterstitialsProvider: TTPRewardedInterstitialsProvider
    fun isMediationInitiated(): Boolean
    fun register(onMediationInitiated: () -> Unit)
}

interface TTPRewardedInterstitialsProvider {
    fun setListener(listener: TTPRewardedInterstitialsListener)
    fun loaded(): Boolean
    fun loadAd(key: String?)
    fun show(location: String?)
    fun getAdShowEventParameters(): JSONObject
    fun createFirebaseAdImpressionEvent(): JSONObject
}

interface TTPRewardedInterstitialsListener {
    fun onAdClicked(adNetwork: String?)
    fun onAdClosed(adNetwork: String?)
    fun onAdFailedToLoad(adNetwork: String?, loadAdError: String?)
    fun onAdFailedToShow(adError: String?)
    fun onAdLoaded(adNetwork: String?)
    fun onAdShown(adNetwork: String?)
    fun onILRD(ilrdParams: JSONObject?)
    fun onUserEarnedReward(rewardAmount: Int, rewardType: String?, adNetwork: String?)
}
