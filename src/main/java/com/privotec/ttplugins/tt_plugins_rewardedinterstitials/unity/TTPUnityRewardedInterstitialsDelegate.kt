/*
 * Forwards each delegate event to Unity through the given TTPUnityMessenger, one unitySendMessage
 * call per event, with the method name telling Unity which event it is. Only the close carries a
 * payload, and every other event sends empty text.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials.unity

import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsDelegate
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import org.json.JSONObject

/**
 * Sends each event to a Unity game, one message per event. The close result goes as its JSON text.
 */
class TTPUnityRewardedInterstitialsDelegate(private val messenger: TTPUnityMessenger) : TTPRewardedInterstitialsDelegate {

    override fun adIsReady() {
        messenger.unitySendMessage("OnRewardedInterstitialsReady", "")
    }

    override fun adIsNotReady() {
        messenger.unitySendMessage("OnRewardedInterstitialsNotReady", "")
    }

    override fun onClosedWithResult(ilrdData: JSONObject?) {
        // A null result is sent as empty text, the same as the events without a payload, rather
        // than as the word null.
        messenger.unitySendMessage("OnRewardedInterstitialsClosed", ilrdData?.toString() ?: "")
    }

    override fun onShowFailed() {
        messenger.unitySendMessage("OnRewardedInterstitialsShowFailed", "")
    }

    override fun onShown() {
        messenger.unitySendMessage("OnRewardedInterstitialsShown", "")
    }
}
