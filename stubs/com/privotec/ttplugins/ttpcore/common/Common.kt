/*
 * Stand-in for the plug-in core (com.privotec.ttplugins.ttpcore), the maker's own library, which no
 * registry serves: only the members that the rewarded-interstitial service calls.
 */
package com.privotec.ttplugins.ttpcore.common

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

import org.json.JSONObject

class TTPAppInfo(val activity: Activity)

/** Keeps the latest crumbs, the newest last, for a crash report. */
object TTPBreadCrumbs {
    private const val KEPT = 50
    val crumbs = ArrayDeque<String>()

    @Synchronized
    fun writeBreadCrumb(crumb: String) {
        crumbs.addLast(crumb)
        if (crumbs.size > KEPT) crumbs.removeFirst()
    }
}

/** The host's configuration JSON, one section per service. */
class TTPConfiguration(private val configuration: JSONObject) {
    /** That section, empty when absent. */
    fun getConfiguration(name: String): JSONObject = configuration.optJSONObject(name) ?: JSONObject()
}

object TTPUtils {
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /** Keeps major.minor.patch of a build's version: "5.4.2.177.1" gives "5.4.2". */
    fun parseServiceVersion(version: String): String = version.split('.').take(3).joinToString(".")
}
