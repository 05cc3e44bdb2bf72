package com.telmemex.yh

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.ugckit.UGCKit
import com.tpa.client.tina.Tina
import com.telmemex.yh.config.YhTinaConfig
import com.telmemex.yh.utils.PackageUtils

/**
 * Sets up storage, UGCKit, the network layer and the version info before any screen opens, and
 * keeps track of the open activities: curActivity is the one in front, lastActivity the one that
 * was in front before it.
 */
class MyApp : Application() {
    private val activities = ArrayList<Activity>()

    override fun onCreate() {
        super.onCreate()
        MMKV.initialize(this)
        UGCKit.init(this)
        Tina.initConfig(YhTinaConfig(this))
        PackageUtils.init(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
                toFront(activity)
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                toFront(activity)
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
                if (curActivity === activity) curActivity = null
                if (lastActivity === activity) lastActivity = null
            }
        })
    }

    private fun toFront(activity: Activity) {
        if (curActivity !== activity) {
            lastActivity = curActivity
            curActivity = activity
        }
    }

    /**
     * Finishes every open activity.
     */
    fun exit() {
        ArrayList(activities).forEach { it.finish() }
    }

    companion object {
        var curActivity: Activity? = null
            private set
        var lastActivity: Activity? = null
            private set

        /**
         * The circle and scope picked in the editor, for the publish step: scopeType 1 means
         * videos visible to everyone, 2 only in the circle.
         */
        @JvmField
        var scopeType: Int = 0
        @JvmField
        var circleId: Long? = null
    }
}
