/*
 * Checks MainActivity as the launcher opens it: the React root view it shows, its launch options
 * and splash, and how it passes the deep link to RNBranchModule on start and on a new intent. It
 * also checks the onLeadAccept event sent to JS one second after a resume, and the broadcast on a
 * configuration change. launch() builds the launcher intent with lead extras and a link. emitted
 * reads the events recorded on the React context that ReactActivity sets up.
 */
package com.ixrevan

import android.app.ActivityManager
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Looper
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView
import io.branch.rnbranch.RNBranchModule
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class MainActivityTest : AppTest() {

    /**
     * is_lead and notif_data are the extras LeadPopupActivity sends after an accept, as the popup
     * test checks.
     */
    private fun launch(link: String = "telnetra://lead/5") =
        app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .putExtra("is_lead", "true").putExtra("notif_data", "5").setData(Uri.parse(link))

    private fun emitted(activity: MainActivity) =
        activity.reactInstanceManager.currentReactContext!!.emittedEvents

    @Test
    fun launcherStartsTheJsAppWithTheLeadAndTheLink() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch()).setup()
        val root = controller.get().findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
            as ReactRootView

        assertTrue(root is RNGestureHandlerEnabledRootView)
        assertEquals("telnetra", root.jsModuleName)
        // Only is_lead reaches the launch options, and it carries the notif_data value 5 rather
        // than the "true" flag.
        assertEquals(setOf("is_lead"), root.appProperties.keySet())
        assertEquals("5", root.appProperties.getString("is_lead"))
        // The splash appears because the test process counts as in the foreground; the next test
        // empties the process list, and then no splash is shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(Uri.parse("telnetra://lead/5"), RNBranchModule.sessionLink)

        val next = launch("telnetra://lead/6")
        // The new intent arrives while the activity is stopped. After the restart, both getIntent
        // and the session link must reflect the new link, so the activity has to replace its
        // intent on newIntent.
        controller.newIntent(next).pause().stop().restart().start()
        assertSame(next, controller.get().intent)
        assertEquals(next.data, RNBranchModule.sessionLink)
    }

    @Test
    fun noSplashWhenTheProcessIsNotInTheForeground() {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(emptyList())
        Robolectric.buildActivity(MainActivity::class.java, launch()).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun resumeHandsTheAcceptedLeadToJsOnceASecondLater() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch()).setup()
        val activity = controller.get()
        // A cold start hands the lead on in the launch options alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(0, emitted(activity).size)

        // A warm return whose new intent carries a lead schedules the event, and nothing goes out
        // until the one-second delay has run.
        controller.pause().newIntent(launch()).resume()
        assertEquals(0, emitted(activity).size)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // single() also fails if the event was sent more than once.
        val event = emitted(activity).single()
        assertEquals("onLeadAccept", event[0])
        assertEquals(mapOf("is_lead" to "5"), event[1])
        // A later resume with no new intent must not resend, so the count stays at one.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(1, emitted(activity).size)
    }

    @Test
    fun resumeWithoutALeadSendsNothing() {
        // The plain launcher intent carries no is_lead extra, so no event is scheduled even after
        // two seconds.
        val plain = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val activity = Robolectric.buildActivity(MainActivity::class.java, plain).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, emitted(activity).size)
    }

    @Test
    fun configurationChangeIsBroadcast() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch()).setup()
        val landscape = Configuration(app.resources.configuration)
            .apply { orientation = Configuration.ORIENTATION_LANDSCAPE }

        controller.configurationChange(landscape)

        // The broadcast carries the new Configuration as a parcelable extra named newConfig.
        val broadcast: Intent = shadowOf(app).broadcastIntents.last()
        assertEquals("onConfigurationChanged", broadcast.action)
        assertEquals(Configuration.ORIENTATION_LANDSCAPE,
            broadcast.getParcelableExtra("newConfig", Configuration::class.java)!!.orientation)
    }
}
