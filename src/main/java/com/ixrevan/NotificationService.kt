package com.ixrevan

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig

class NotificationService: HeadlessJsTaskService() {
  override fun getTaskConfig(intent: Intent?): HeadlessJsTaskConfig? {

    // The whole bundle becomes the data of the JS task "notificationHandler", with a 5000 ms
    // limit.
    val extras: Bundle? = intent!!.getExtras()

    Log.d("NotificationService", "extras - " + extras);

    if (extras != null) {
      return HeadlessJsTaskConfig(
              "notificationHandler", //JS function responsible for captured notification data
              Arguments.fromBundle(extras),
              5000, // timeout for the task
              true // whether or not the task is allowed in foreground
      )
    }
    // Without extras no config is returned, so no JS task runs.
    return null
  }
}
