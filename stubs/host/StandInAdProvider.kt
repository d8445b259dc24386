/*
 * Stand-in for the host's ad provider: the ad network is not rebuilt. Mediation starts on the main
 * looper after it is made; an ad loads under its key, or fails when a test set loadError; showing it
 * reports shown and a paid event made from the ad; watch and skip stand for the viewer ending it.
 * Each answer comes on the main looper, as an ad network's does.
 */
package host

import android.os.Handler
import android.os.Looper

import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdProvider
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsProvider

import org.json.JSONObject

class StandInAdProvider : TTPAdProvider, TTPRewardedInterstitialsProvider {

    /** The loaded ad's key, null when nothing is loaded. */
    var ad: String? = null

    /** When set, each load fails with it. */
    var loadError: String? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private val onInitiated = mutableListOf<() -> Unit>()
    private var initiated = false
    private var listener: TTPRewardedInterstitialsListener? = null
    private var location: String? = null

    override val rewardedInterstitialsProvider: TTPRewardedInterstitialsProvider = this

    init {
        mainHandler.post {
            initiated = true
            onInitiated.forEach { it() }
        }
    }

    override fun isMediationInitiated(): Boolean = initiated

    override fun register(onMediationInitiated: () -> Unit) {
        onInitiated.add(onMediationInitiated)
    }

    override fun setListener(listener: TTPRewardedInterstitialsListener) {
        this.listener = listener
    }

    override fun loaded(): Boolean = ad != null

    override fun loadAd(key: String?) {
        mainHandler.post {
            val error = loadError
            if (error == null) {
                ad = key
                listener?.onAdLoaded(NETWORK)
            } else {
                ad = null
                listener?.onAdFailedToLoad(NETWORK, error)
            }
        }
    }

    override fun show(location: String?) {
        mainHandler.post {
            if (ad == null) {
                listener?.onAdFailedToShow("no ad loaded")
            } else {
                this.location = location
                listener?.onAdShown(NETWORK)
                listener?.onILRD(adParameters())
            }
        }
    }

    override fun getAdShowEventParameters(): JSONObject = adParameters()

    override fun createFirebaseAdImpressionEvent(): JSONObject = adParameters()

    /** The viewer watches the ad to its end: the reward, then the close. */
    fun watch() {
        listener?.onUserEarnedReward(1, "reward", NETWORK)
        skip()
    }

    /** The viewer closes the ad before its end, with no reward. */
    fun skip() {
        ad = null
        listener?.onAdClosed(NETWORK)
    }

    private fun adParameters(): JSONObject =
            JSONObject().put("adNetwork", NETWORK).put("adUnitId", ad).put("location", location)

    companion object {
        const val NETWORK = "stand-in"
    }
}
