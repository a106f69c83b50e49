package com.ixrevan

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView
import io.branch.rnbranch.RNBranchModule
import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String? {
    return "telnetra"
  }

  /**
   * Returns the instance of the [ReactActivityDelegate], which renders into a
   * gesture-handler-enabled root view and passes lead data as launch options.
   */
  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return object : ReactActivityDelegate(this, mainComponentName) {
          override fun createRootView(): ReactRootView {
            return RNGestureHandlerEnabledRootView(this@MainActivity)
          }

          override fun getLaunchOptions(): Bundle {
            // Launch options only ever hold "is_lead", set to the "notif_data" string; every other
            // extra is dropped. "is_lead" is then removed from the intent, so onResume does not
            // hand the same lead on again.
            val bundle = Bundle()
            if (intent.hasExtra("is_lead")) {
              val notifData = intent.getStringExtra("notif_data")
              bundle.putString("is_lead", notifData)
              intent.removeExtra("is_lead")
            }
            return bundle
          }
        }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The splash is shown only when a process named after the package already has foreground
    // importance.
    if (isAppOnForeground(applicationContext)) {
      SplashScreen.show(this, R.style.SplashScreenTheme)
    }
    super.onCreate(savedInstanceState)
  }

  override fun onStart() {
    super.onStart()

    // This runs on every start with the current intent's data URI, so a link delivered through
    // onNewIntent is passed on once setIntent has stored it.
    RNBranchModule.initSession(intent.getData(), this)
  }

  override fun onResume() {
    super.onResume()

    Log.d("onLeadAccept", "on app resume!")

    // Give the React context time to come up before forwarding the lead to JS
    Handler().postDelayed({
      // The context is read once after the delay. If it is still null, the lead is only logged and
      // never sent again. Once emitted, "is_lead" is removed, so a later resume does not emit it
      // again.
      val reactContext: ReactContext? = reactInstanceManager.currentReactContext

      if (reactContext != null) {
        if (intent.hasExtra("is_lead")) {
          val notifData = intent.getStringExtra("notif_data")
          val eventData: WritableMap = Arguments.createMap()
          eventData.putString("is_lead", notifData)
          reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                  .emit("onLeadAccept", eventData)

          Log.d("onLeadAccept", "event emitted to js!")
          intent.removeExtra("is_lead")
        }
      } else {
        Log.d("onLeadAccept", "reactContext is null!")
      }
    }, 1000)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // Stored so that onStart and onResume read the newest intent rather than the one that launched
    // the activity.
    setIntent(intent)
  }



  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Broadcasts the new configuration under the action "onConfigurationChanged".
    var intent = Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    this.sendBroadcast(intent);
  }

  /**
   * Returns false when the process list is null or no matching process is at foreground
   * importance.
   */
  private fun isAppOnForeground(context: Context): Boolean {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val appProcesses = activityManager.runningAppProcesses ?: return false
    val packageName = context.packageName
    for (appProcess in appProcesses) {
      if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == packageName) {
        return true
      }
    }
    return false
  }
}
