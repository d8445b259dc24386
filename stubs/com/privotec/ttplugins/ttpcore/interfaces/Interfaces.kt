/*
 * Stand-in for the plug-in core (com.privotec.ttplugins.ttpcore), the maker's own library, which no
 * registry serves: only the members that the rewarded-interstitial service calls.
 */
package com.privotec.ttplugins.ttpcore.interfaces

import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased

import org.json.JSONObject

interface Analytics {
    fun logEvent(targets: Long, name: String, params: JSONObject?, timed: Boolean, now: Boolean)
    fun endLogEvent(name: String, params: JSONObject?)
}

interface AppsFlyer

interface Billing {
    fun registerNoAdsItemPurchasedListener(listener: TTPNoAdsItemPurchased)
    fun isNoAdsItemPurchased(): Boolean
}

interface ECPMService

interface PopupMgr {
    fun onRequestShow(type: TTPsourceType)
    fun onShow(type: TTPsourceType, location: String?, adNetwork: String)
    fun onDidShow(type: TTPsourceType)
    fun onShowFailed(type: TTPsourceType)
    fun onClose(type: TTPsourceType)
    fun shouldShow(type: TTPsourceType): Boolean
}

interface PopupNotifier {
    enum class Action { PAUSE, RESUME }

    fun requestPopupAction(action: Action, source: String?)
}

interface RemoteConfig {
    val isEnabled: Boolean
    fun addListener(listener: Listener, parameters: Set<String?>)

    interface Listener {
        fun onRemoteConfigReady(parameters: JSONObject?)
    }
}

interface RewardedInterstitials {
    fun isReady(force: Boolean): Boolean
    fun show(location: String?, force: Boolean): Boolean
    fun popupShown()
    fun popupCancelled()
}
