/*
 * Stand-in for the host's remote config, enabled. It fetches nothing: the host's part gives the
 * fetch's answer to onFetched, which hands it to every listener, and to a listener added later.
 */
package host

import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig

import org.json.JSONObject

class HostRemoteConfig : RemoteConfig {

    override val isEnabled = true

    private val listeners = mutableListOf<RemoteConfig.Listener>()
    private var fetched = false
    private var values: JSONObject? = null

    override fun addListener(listener: RemoteConfig.Listener, parameters: Set<String?>) {
        listeners.add(listener)
        if (fetched) listener.onRemoteConfigReady(values)
    }

    /** The fetch's answer: the values, or null when the fetch failed. */
    fun onFetched(values: JSONObject?) {
        fetched = true
        this.values = values
        listeners.forEach { it.onRemoteConfigReady(values) }
    }
}
