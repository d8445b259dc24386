/*
 * Stand-in for the host's analytics service: records each event and each ended timed event, and
 * writes them to the log. It sends nothing anywhere.
 */
package host

import android.util.Log

import com.privotec.ttplugins.ttpcore.interfaces.Analytics

import org.json.JSONObject

class HostAnalytics : Analytics {

    /** Each logged event, name and parameters, in order. */
    val events = mutableListOf<Pair<String, JSONObject?>>()

    /** Each timed event that was ended, with its end parameters. */
    val ended = mutableListOf<Pair<String, JSONObject?>>()

    private val running = mutableSetOf<String>()

    override fun logEvent(targets: Long, name: String, params: JSONObject?, timed: Boolean, now: Boolean) {
        Log.d("HostAnalytics", "$name $params")
        events.add(name to params)
        if (timed) running.add(name)
    }

    /** Ends a timed event that is running; any other name is ignored. */
    override fun endLogEvent(name: String, params: JSONObject?) {
        if (running.remove(name)) {
            Log.d("HostAnalytics", "$name ended $params")
            ended.add(name to params)
        }
    }
}
