package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android.TTPNativeRewardedInterstitialsDelegate
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import host.PrintingUnityMessenger

import java.util.concurrent.TimeUnit

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class RewardedInterstitialsTest {

    private lateinit var controller: ActivityController<GameActivity>
    private lateinit var game: GameActivity
    private lateinit var host: TTPServiceManager
    private lateinit var service: TTPRewardedInterstitialsImpl
    /**
     * The service is expected to pause and resume popups under its own class name, so the popup
     * tests compare HostPopupNotifier.pausedBy with this.
     */
    private val source = TTPRewardedInterstitialsImpl::class.simpleName

    /** The host's part up to the service's creation; remote config has not answered yet. */
    private fun start(section: String = """{"rewardedInterAdMobKey": "key"}""", messenger: TTPUnityMessenger? = null) {
        controller = Robolectric.buildActivity(GameActivity::class.java).setup()
        game = controller.get()
        // The broadcast is sticky, so a connectivity receiver registered later still gets this
        // intent when it registers.
        game.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // With a messenger the events go to Unity instead of the game, as
        // unityHearsOneMessagePerEvent checks.
        host = TTPServiceManager(game, JSONObject().put("rewardedInterstitials", JSONObject(section)), messenger)
        service = host.rewardedInterstitials
    }

    /**
     * An empty object stands for a successful fetch with no overrides, and null for a failed
     * fetch. The idle then runs the posted mediation start and ad load.
     */
    private fun answer(values: JSONObject? = JSONObject()) {
        host.remoteConfig.onFetched(values)
        ShadowLooper.idleMainLooper()
    }

    private fun ready() {
        start()
        answer()
    }

    /**
     * The idle delivers the provider's posted answer to the show: either shown plus its paid data,
     * or a show failure when no ad is loaded.
     */
    private fun showAndIdle(force: Boolean = false): Boolean = service.show("level", force).also { ShadowLooper.idleMainLooper() }

    private fun logged(name: String) = host.analytics.events.filter { it.first == name }.map { it.second }

    /**
     * Goes offline by clearing the active network, which TTPUtils.isNetworkAvailable reads. It
     * then broadcasts the change and idles so that the service's response has finished.
     */
    private fun setOnline(online: Boolean) {
        val connectivity = game.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        shadowOf(connectivity).setActiveNetworkInfo(if (online) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null)
        game.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun startReportsVersion() {
        start()
        assertEquals("5.4.2", service.getServiceVersion())
    }

    @Test
    fun cachesWithConfiguredKeyAndAnnouncesReady() {
        ready()
        assertEquals("key", host.adProvider.ad)
        assertEquals(1, logged("adRequest").size)
        assertEquals(true, logged("Rewarded Interstitials Ad Is Ready").single()!!.getBoolean("Ad Is Ready"))
        assertEquals(listOf("adIsReady"), game.events)
        assertTrue(service.isReady(false))
    }

    @Test
    fun noKeyLoadsNothing() {
        start("{}")
        answer(null)
        assertTrue(logged("adRequest").isEmpty())
        assertTrue(game.events.isEmpty())
    }

    @Test
    fun loadFailureAnnouncesNotReady() {
        start()
        host.adProvider.loadError = "no fill"
        answer()
        assertEquals(listOf("adIsNotReady"), game.events)
        assertEquals(false, logged("Rewarded Interstitials Ad Is Ready").single()!!.getBoolean("Ad Is Ready"))
        assertFalse(service.isReady(false))
        controller.pause() // cancels the 30-second retry
    }

    @Test
    fun isReadyOnlyWhenCachedAndPopupManagerAllows() {
        start()
        // Nothing is cached before remote config answers, so even a forced check fails. After
        // caching, the popup manager's veto alone turns the answer false.
        assertFalse(service.isReady(true))
        answer()
        host.popupMgr.onDidShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        assertFalse(service.isReady(false))
        host.popupMgr.onClose(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        assertTrue(service.isReady(false))
    }

    @Test
    fun showPausesPopupsAndTellsTheGame() {
        start()
        assertFalse(service.show("level", true))
        answer()
        assertTrue(showAndIdle())
        // Showing first withdraws readiness, so adIsNotReady comes between adIsReady and onShown.
        // A second show while the first is on screen is refused.
        assertEquals(listOf("adIsReady", "adIsNotReady", "onShown"), game.events)
        assertEquals(setOf(source), host.popupNotifier.pausedBy)
        assertTrue(TTPsourceType.TTP_REWARDED_INTERSTITIAL in host.popupMgr.onScreen)
        assertFalse(service.show("level", true))
    }

    @Test
    fun watchedAdClosesWithRewardAndReloads() {
        ready()
        showAndIdle()
        host.adProvider.watch()
        assertEquals("onClosedWithResult", game.events.last())
        // The close result carries the reward flag and the ad's paid data; here adUnitId is "key",
        // taken from the provider's ILRD parameters.
        assertEquals(true, game.result!!.getBoolean("shouldReward"))
        assertEquals("key", game.result!!.getString("adUnitId"))
        assertEquals("1", logged("Rewarded Interstitials View").single()!!.getString("Times Per Session"))
        assertEquals(1, logged("Rewarded Interstitials Reward Achieved").size)
        assertTrue(host.popupNotifier.pausedBy.isEmpty())
        assertTrue(host.popupMgr.onScreen.isEmpty())
        // The reload comes one second after the close: at 999 ms there is still only the first
        // request, and at 1000 ms the second one runs and reports ready again.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS)
        assertEquals(1, logged("adRequest").size)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertEquals(2, logged("adRequest").size)
        assertEquals("adIsReady", game.events.last())
    }

    @Test
    fun showFailureClosesWithoutRewardOrEarlierPaidData() {
        ready()
        showAndIdle()
        host.adProvider.watch()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        host.adProvider.ad = null // the loaded ad expired
        assertTrue(showAndIdle())
        // The failed show closes with shouldReward false only, without the adUnitId kept from the
        // first show's paid data, and it counts no second view.
        assertEquals("""{"shouldReward":false}""", game.result.toString())
        assertEquals(1, logged("Rewarded Interstitials View").size)
        assertTrue(host.popupNotifier.pausedBy.isEmpty())
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The three requests are the first load, the reload after the watched close, and the
        // reload one second after the failed show.
        assertEquals(3, logged("adRequest").size)
    }

    @Test
    fun skippedAdsCloseWithoutRewardAndCountViewsUpToTenPlus() {
        ready()
        val counts = (1..10).map {
            showAndIdle()
            host.adProvider.skip()
            assertEquals(false, game.result!!.getBoolean("shouldReward"))
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            logged("Rewarded Interstitials View").last()!!.getString("Times Per Session")
        }
        // Times Per Session holds the view's number in the session as text, and the tenth view
        // reads "10+" instead of "10".
        assertEquals(listOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "10+"), counts)
        assertTrue(logged("Rewarded Interstitials Reward Achieved").isEmpty())
    }

    @Test
    fun remoteConfigGatesCachingAndReplacesKey() {
        start()
        // Idling starts mediation, yet nothing is requested until remote config answers; the
        // remote key then replaces the configured one.
        ShadowLooper.idleMainLooper()
        assertTrue(logged("adRequest").isEmpty())
        answer(JSONObject("""{"rewardedInterAdMobKey": "remote"}"""))
        assertEquals("remote", host.adProvider.ad)
    }

    @Test
    fun remoteConfigRules() {
        // Each entry maps a remote answer to the key that gets loaded. A blank remote key keeps
        // the configured key, disableAds or the key "disable" loads nothing, and a failed fetch
        // (null) keeps the configured key. start() builds a fresh activity and host for each
        // entry.
        mapOf("""{"rewardedInterAdMobKey": " "}""" to "key",
                """{"disableAds": true}""" to null,
                """{"rewardedInterAdMobKey": "disable"}""" to null,
                "null" to "key").forEach { (values, loaded) ->
            start()
            answer(if (values == "null") null else JSONObject(values))
            assertEquals(values, loaded, host.adProvider.ad)
        }
    }

    @Test
    fun popupIsTrackedAndTimed() {
        ready()
        // The popup is tracked as its own on-screen type and pauses popups just as the ad does.
        service.popupShown()
        assertTrue(TTPsourceType.TTP_REWARDED_INTERSTITIAL_POPUP in host.popupMgr.onScreen)
        assertEquals(setOf(source), host.popupNotifier.pausedBy)
        service.popupCancelled()
        assertTrue(host.popupMgr.onScreen.isEmpty())
        assertTrue(host.popupNotifier.pausedBy.isEmpty())
        service.popupShown()
        service.show("level", false)
        // The popup's timed event ends as cancelled after popupCancelled, and as not cancelled
        // after the show that follows the second popup. HostAnalytics records ends only for timed
        // events that are running.
        assertEquals(listOf(true, false), host.analytics.ended.map { it.second!!.getBoolean("cancelled") })
    }

    @Test
    fun noAdsPurchaseStopsAdsUnlessForced() {
        ready()
        // After a no-ads purchase, only forced checks and forced shows go through.
        host.billing.purchaseNoAdsForTest()
        assertFalse(service.isReady(false))
        assertFalse(service.show("level", false))
        assertTrue(service.isReady(true))
        assertTrue(showAndIdle(true))
    }

    @Test
    fun connectivityGatesCachingAndReannouncesLoadedAd() {
        start()
        // Offline, the remote config answer starts no load, and coming online loads the ad. Going
        // offline again withdraws readiness, and coming back announces the already loaded ad again
        // without a second request.
        setOnline(false)
        answer()
        assertTrue(logged("adRequest").isEmpty())
        setOnline(true)
        assertEquals("key", host.adProvider.ad)
        setOnline(false)
        assertEquals("adIsNotReady", game.events.last())
        assertFalse(service.isReady(false))
        setOnline(true)
        assertEquals(listOf("adIsNotReady", "adIsReady", "adIsNotReady", "adIsReady"), game.events)
        assertEquals(1, logged("adRequest").size)
    }

    @Test
    fun pausedLoadsNothingUntilResumed() {
        start()
        // While the app is paused the answer loads nothing. The resume, reported through
        // TTPAppLifeCycleMgr, starts the load, and the idle delivers it.
        controller.pause()
        answer()
        assertTrue(logged("adRequest").isEmpty())
        controller.resume()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("adIsReady"), game.events)
    }

    @Test
    fun unityHearsOneMessagePerEvent() {
        val unity = PrintingUnityMessenger()
        start(messenger = unity)
        answer()
        showAndIdle()
        host.adProvider.watch()
        // Unity gets one message per event, in the order the game would get them, with the close
        // result as JSON text; the game activity hears nothing.
        assertEquals(listOf("OnRewardedInterstitialsReady", "OnRewardedInterstitialsNotReady", "OnRewardedInterstitialsShown", "OnRewardedInterstitialsClosed"),
                unity.messages.map { it.first })
        assertEquals(true, JSONObject(unity.messages.last().second).getBoolean("shouldReward"))
        assertTrue(game.events.isEmpty())
    }

    @Test
    fun nativeDelegateIgnoresActivityThatIsNotADelegate() {
        // A plain Activity is not a delegate, so its events are dropped; the test passes if
        // neither call throws.
        val delegate = TTPNativeRewardedInterstitialsDelegate(Robolectric.buildActivity(Activity::class.java).get())
        delegate.adIsReady()
        delegate.onClosedWithResult(JSONObject())
    }
}
