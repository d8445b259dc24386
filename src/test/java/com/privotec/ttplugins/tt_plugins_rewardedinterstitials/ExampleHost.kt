package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager

import com.privotec.ttplugins.ttpcore.TTPServiceManager

import java.util.concurrent.TimeUnit

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** A game's activity: it hears the service's events and prints each. */
class GameActivity : Activity(), TTPRewardedInterstitialsDelegate {
    val events = mutableListOf<String>()
    var result: JSONObject? = null

    private fun hear(event: String, data: JSONObject? = null) {
        println("game <- $event ${data ?: ""}")
        events.add(event)
    }

    override fun adIsReady() = hear("adIsReady")
    override fun adIsNotReady() = hear("adIsNotReady")
    override fun onShowFailed() = hear("onShowFailed")
    override fun onShown() = hear("onShown")

    override fun onClosedWithResult(ilrdData: JSONObject?) {
        result = ilrdData
        hear("onClosedWithResult", ilrdData)
    }
}

/** The start: does the host's part once, from creating the service to the reload after the close. */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    @Test
    fun run() {
        ShadowLog.stream = System.out
        val activity = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        // The system keeps the connectivity broadcast sticky for every receiver.
        activity.sendStickyBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        val configuration = JSONObject("""{"rewardedInterstitials": {"rewardedInterAdMobKey": "example-key"}}""")
        val host = TTPServiceManager(activity, configuration)
        host.remoteConfig.onFetched(JSONObject())
        // Mediation starts, then the ad loads.
        ShadowLooper.idleMainLooper()

        host.rewardedInterstitials.show("example", false)
        ShadowLooper.idleMainLooper()
        host.adProvider.watch()
        // The reload comes a second after the close.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
    }
}
