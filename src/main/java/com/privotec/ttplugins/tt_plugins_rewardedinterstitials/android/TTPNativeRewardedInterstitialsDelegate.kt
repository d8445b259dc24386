package com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android

import android.app.Activity

import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsDelegate

import org.json.JSONObject

/**
 * Hands each event to a native game: its activity, when that implements
 * TTPRewardedInterstitialsDelegate. Otherwise the events are dropped.
 */
class TTPNativeRewardedInterstitialsDelegate(activity: Activity) : TTPRewardedInterstitialsDelegate {

    private val game = activity as? TTPRewardedInterstitialsDelegate

    override fun adIsReady() {
        game?.adIsReady()
    }

    override fun adIsNotReady() {
        game?.adIsNotReady()
    }

    override fun onClosedWithResult(ilrdData: JSONObject?) {
        game?.onClosedWithResult(ilrdData)
    }

    override fun onShowFailed() {
        game?.onShowFailed()
    }

    override fun onShown() {
        game?.onShown()
    }
}
