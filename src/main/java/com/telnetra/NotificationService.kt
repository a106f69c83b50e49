/*
 * Runs the JavaScript task "notificationHandler" headlessly with the intent's extras, as started
 * by NotificationHandler for non-lead pushes.
 */
package com.telnetra

import android.content.Intent
import android.util.Log
import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig

class NotificationService : HeadlessJsTaskService() {
    override fun getTaskConfig(intent: Intent): HeadlessJsTaskConfig? {
            val extras = intent.extras
        Log.d("NotificationService", "extras - $extras")
            // Without extras, null is returned and no task starts. Otherwise the extras bundle
            // becomes the task's argument map.
            return if (extras != null) {
                HeadlessJsTaskConfig(
                    "notificationHandler",
                    Arguments.fromBundle(extras),
                    5000, // timeout for the task
                    true // the task is allowed in foreground
                )
            } else null
        }
    }
