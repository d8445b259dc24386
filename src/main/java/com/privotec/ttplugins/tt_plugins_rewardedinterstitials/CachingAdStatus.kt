package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

/**
 * Where the one rewarded interstitial stands, from requested to on screen.
 */
enum class CachingAdStatus {
    NotCached,
    Caching,
    Cached,
    Showing
}
