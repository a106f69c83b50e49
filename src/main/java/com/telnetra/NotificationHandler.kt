/*
 * Handles each incoming OneSignal push in the background. The notification is displayed first. A
 * lead push with a stored token goes to LeadPopupActivity as a LeadNotificationModel, and the
 * shown notification is removed. A lead push without a token makes sendRequest send a PUT for its
 * distribution id. Every other push is passed to NotificationService as a bundle. Lead handling is
 * skipped while the storage reports a pending notification.
 */
package com.telnetra

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationReceivedResult
import com.onesignal.OneSignal
import com.telnetra.leads.data.model.LeadNotificationModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException

class NotificationHandler : NotificationExtenderService(){



    /**
     * Set only on the lead path without a token, from the payload's distribute_id, just before
     * sendRequest uses it.
     */
    var distrib_id: Int? = null
    var currentDate: String? = null
    private var queue: RequestQueue? = null

    override fun onNotificationProcessing(receivedResult: OSNotificationReceivedResult): Boolean {
        val overrideSettings: OverrideSettings = OverrideSettings()
        // The notification is shown before any check, so its androidNotificationId exists on every
        // path and can be cancelled later.
        val remoteNotification = displayNotification(overrideSettings)
        try {
            val storage = AsyncStorage(this)

            // `and` does not short-circuit, so all three checks always run.
            if (receivedResult.payload.additionalData.has("lead_id")
                and receivedResult.payload.additionalData.has("distribute_id")
                and !storage.hasPendingNotification) {

                val dataToken = storage.token
                val dataId = storage.userId


                if (dataToken != null){
                    val intent = Intent()
                    intent.setClass(this, LeadPopupActivity::class.java)
                    // Needed because the activity is started from a service, which has no task of
                    // its own.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                    val rootData = LeadNotificationModel(
                        dataToken,
                        dataId,

                        remoteNotification.androidNotificationId,
                        receivedResult.payload.additionalData.toString(),
                        receivedResult.payload.additionalData["distribute_id"].toString(),
                        receivedResult.payload.body,
                        receivedResult.payload.title,
                        receivedResult.payload.notificationID,
                        receivedResult.payload.rawPayload
                    )
                    intent.putExtra("LEAD_NOTIFICATION", rootData)
                    OneSignal.cancelNotification(remoteNotification.androidNotificationId)

                    startActivity(intent)
                }else{
                    // The value is read as text and then parsed, so a stored 42 or "42" both give
                    // 42. A non-numeric value throws NumberFormatException, which the
                    // JSONException handler below does not catch.
                    this.distrib_id = receivedResult.payload.additionalData["distribute_id"].toString().toInt()
                    sendRequest(distrib_id!!,remoteNotification.androidNotificationId)
                }

                // Returning true tells OneSignal this lead push was handled here.
                return true
            } else {
                val timeZone = TimeZone.getTimeZone("UTC")
                // The trailing Z is a literal character, so setting the formatter to UTC is what
                // makes that marker accurate.
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                format.timeZone = timeZone
                val currentTime = format.format(Date())
                val intent = Intent(this,NotificationService::class.java)
                val bundle = Bundle()
                bundle.putInt("androidNotificationId",remoteNotification.androidNotificationId)
                bundle.putString("date",currentTime)
                bundle.putBoolean("isNew",true)
                bundle.putBoolean("isRead",false)

                bundle.putString("additionalData",receivedResult.payload.additionalData?.toString())
                bundle.putString("body",receivedResult.payload.body)
                bundle.putString("notificationId",receivedResult.payload.notificationID)
                bundle.putString("title",receivedResult.payload.title)
                bundle.putString("payload",receivedResult.payload.rawPayload)

                // NotificationService passes these extras to the JS task, so these keys are the
                // names the JS side receives.
                intent.putExtras(bundle)

                startService(intent)
            }
        } catch (e: JSONException) {
            // Only JSONException is caught. After the trace is printed, the method falls through
            // and returns false, as on the non-lead path.
            e.printStackTrace()
        }
        return false
    }


    private fun isAppOnForeground(context: Context): Boolean {
        val activityManager = context
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses ?: return false
        val packageName = context.packageName
        for (appProcess in appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName == packageName) {
                return true
            }
        }
        return false
    }

    private fun sendRequest(distribId: Int,oneSignalId: Int) {
        // The id is appended directly to the path, so id 42 makes the path end in
        // lead_distributions/42.
        val mainUrl = "https://admin-developer.leads.example/lead_distributions/"+distribId
        // A new queue is created on each call, and the field keeps only the latest one. Each queue
        // is stopped once its request is answered.
        val requestQueue = Volley.newRequestQueue(this)
        queue = requestQueue
        val stringRequest: StringRequest = object : StringRequest(
            Method.PUT,
            mainUrl,
            Response.Listener { response ->
                Log.d("requestResponse", response.toString())
                // The displayed notification is removed only when the PUT succeeds. On error it
                // stays visible.
                OneSignal.cancelNotification(oneSignalId)
                requestQueue.stop()
            },
            Response.ErrorListener  { error ->
                Log.d("requestResponse", error.toString())
                requestQueue.stop()
            }
        ) {
            override fun getBodyContentType(): String {
                return "application/json"
            }
        }

        // The initial timeout is 0 ms, with Volley's default retry count and backoff multiplier.
        stringRequest.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        // The non-null assertion holds because queue was assigned earlier in this same call.
        queue!!.add(stringRequest)
    }
}
