package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import org.json.JSONObject

/**
 * Receives the rewarded interstitial's events: readiness, show, show failure and the close result.
 */
interface TTPRewardedInterstitialsDelegate {
    fun adIsReady()
    fun adIsNotReady()
    fun onClosedWithResult(ilrdData: JSONObject?)
    fun onShowFailed()
    fun onShown()
}
