/*
 * Stand-in for the plug-in core (com.privotec.ttplugins.ttpcore), the maker's own library, which no
 * registry serves: only the members that the rewarded-interstitial service calls.
 */
package com.privotec.ttplugins.ttpcore.interfaces.internal

interface TTPNoAdsItemPurchased {
    fun noAdsPurchased(value: Boolean)
}

interface TTPService {
    fun getServiceVersion(): String
}

/** Sends a message to the Unity game: the method that receives it, and its text. */
interface TTPUnityMessenger {
    fun unitySendMessage(method: String, message: String)
}
