/*
 * Stand-in for the plug-in core's service manager (com.privotec.ttplugins.ttpcore, the maker's own
 * library, which no registry serves). It does the host's wiring: the host's services in a ServiceMap,
 * then the rewarded-interstitial service made from it and the global configuration.
 */
package com.privotec.ttplugins.ttpcore

import android.app.Activity

import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsImpl
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdProvider
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import host.HostAnalytics
import host.HostPopupMgr
import host.HostPopupNotifier
import host.HostRemoteConfig
import host.StandInAdProvider
import host.UnpaidBilling

import org.json.JSONObject

class TTPServiceManager(activity: Activity, configuration: JSONObject, unityMessenger: TTPUnityMessenger? = null) {

    val analytics = HostAnalytics()
    val popupMgr = HostPopupMgr()
    val popupNotifier = HostPopupNotifier()
    val remoteConfig = HostRemoteConfig()
    val billing = UnpaidBilling()
    val adProvider = StandInAdProvider()

    val serviceMap = ServiceMap(mapOf(
            TTPAppInfo::class.java to TTPAppInfo(activity),
            TTPAppLifeCycleMgr::class.java to TTPAppLifeCycleMgr(activity.application),
            TTPConfiguration::class.java to TTPConfiguration(configuration),
            Analytics::class.java to analytics,
            PopupMgr::class.java to popupMgr,
            PopupNotifier::class.java to popupNotifier,
            RemoteConfig::class.java to remoteConfig,
            Billing::class.java to billing,
            TTPAdProvider::class.java to adProvider,
            TTPUnityMessenger::class.java to unityMessenger))

    val rewardedInterstitials = TTPRewardedInterstitialsImpl(serviceMap, configuration)

    /** The services that the host put in, by type. */
    class ServiceMap(private val services: Map<Class<*>, Any?>) {
        fun getService(type: Class<*>): Any? = services[type]
    }
}
