package com.telnetra

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import io.branch.rnbranch.RNBranchModule
import org.devio.rn.splashscreen.SplashScreen

class MainActivity : ReactActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is shown before super.onCreate, so it is up before React builds its
        // view. If no process of this package reports IMPORTANCE_FOREGROUND, no splash is shown.
        if (isAppOnForeground(applicationContext)) {
            // show the splash screen only while the app is in foreground
            SplashScreen.show(this, R.style.SplashScreenTheme)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        // The Branch session is started from the current intent's data on every start. After
        // onNewIntent, this is the newest link.
        RNBranchModule.initSession(intent.data, this)
    }

    override fun onResume() {
        super.onResume()

        Log.d("onLeadAccept", "on app resume!")
        // The event is sent after a 1000 ms delay. If the React context is still null by then, the
        // event is only logged and is lost. Once emitted, "is_lead" is removed from the intent, so a
        // later resume does not emit the same lead again.
        Handler().postDelayed({
            if (reactInstanceManager.currentReactContext != null){
                if (intent.hasExtra("is_lead")) {
                    val extra = intent.getStringExtra("notif_data")
                    val params = Arguments.createMap()
                    params.putString("is_lead", extra)
                    reactInstanceManager.currentReactContext!!.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                            .emit("onLeadAccept", params)
                    Log.d("onLeadAccept", "event emitted to js!")
                    intent.removeExtra("is_lead")
                }
            }else{
                Log.d("onLeadAccept", "reactContext is null!")
            }
        }, 1000)


    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent means onStart, onResume and getLaunchOptions read the latest
        // intent, not the one that launched the activity.
        setIntent(intent)
    }


    /**
     * Returns the name of the main component registered from JavaScript.
     */
    override fun getMainComponentName(): String = "telnetra"

    /**
     * Returns the instance of the [ReactActivityDelegate].
     *
     * Add extra params to JS side
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate {
        return object : ReactActivityDelegate(this, mainComponentName) {

            override fun getLaunchOptions(): Bundle? {
                val initialProps = Bundle()
                val intent = this@MainActivity.intent
                // On a cold start, the same "notif_data" value reaches JS as an initial prop under
                // "is_lead" and is removed from the intent, so onResume does not send it again. On
                // a warm start, onResume delivers it as an event instead.
                if (intent.hasExtra("is_lead")) {
                    val extra = intent.getStringExtra("notif_data")
                    initialProps.putString("is_lead", extra)
                    intent.removeExtra("is_lead")
                }
                return initialProps
            }
        }
    }



    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any receiver registered for the "onConfigurationChanged" action gets the new
        // Configuration in the "newConfig" extra.
        val newConfigIntent = Intent("onConfigurationChanged")
        newConfigIntent.putExtra("newConfig", newConfig)
        sendBroadcast(newConfigIntent)
    }

    private fun isAppOnForeground(context: Context): Boolean {
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list is treated as not in foreground.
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
