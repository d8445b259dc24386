/*
 * Stand-in for the plug-in core (com.privotec.ttplugins.ttpcore), the maker's own library, which no
 * registry serves: only the members that the rewarded-interstitial service calls.
 */
package com.privotec.ttplugins.ttpcore

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener

/** Follows the activities' lifecycle and tells each listener when the app pauses and resumes. */
class TTPAppLifeCycleMgr(application: Application) : Application.ActivityLifecycleCallbacks {

    private val listeners = mutableListOf<AppLifeCycleOptionalListener>()
    private var resumedBefore = false

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun register(listener: AppLifeCycleOptionalListener) {
        listeners.add(listener)
    }

    override fun onActivityPaused(activity: Activity) {
        listeners.forEach { it.onPaused() }
    }

    override fun onActivityResumed(activity: Activity) {
        val state = if (resumedBefore) TTPSessionMgr.SessionState.CONTINUED else TTPSessionMgr.SessionState.NEW
        resumedBefore = true
        listeners.forEach { it.onResume(state) }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
