/*
 * Stand-in for the plug-in core (com.privotec.ttplugins.ttpcore), the maker's own library, which no
 * registry serves: only the members that the rewarded-interstitial service calls.
 */
package com.privotec.ttplugins.ttpcore

class TTPSessionMgr {
    enum class SessionState { NEW, CONTINUED }
}
