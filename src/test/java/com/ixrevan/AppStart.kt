package com.ixrevan

import android.content.Intent
import backend.BackendServer
import com.facebook.react.ReactRootView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start, with Robolectric as the Android host: starts the backend stand-in, points the
 * app's address settings at it and launches the launcher activity as the launcher would.
 * Run with the README's start command; no test run picks it up.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val backend = BackendServer(0)
        for (setting in listOf("leads.api.url", "users.api.url", "admin.server.url")) {
            System.setProperty(setting, backend.url())
        }
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        println("launcher intent: $launch")
        val activity = Robolectric.buildActivity(
            Class.forName(launch.component!!.className) as Class<MainActivity>, launch).setup().get()
        val root = activity.findViewById<android.view.ViewGroup>(android.R.id.content)
            .getChildAt(0) as ReactRootView
        println("${launch.component!!.className} started the JS app \"${root.jsModuleName}\" in " +
            "${root.javaClass.simpleName}, launch options ${root.appProperties}, " +
            "splash shown: ${ShadowDialog.getLatestDialog()?.isShowing == true}")
        backend.stop()
    }
}
