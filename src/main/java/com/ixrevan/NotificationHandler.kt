/*
 * Handles each incoming OneSignal push by displaying it first and then routing it. A lead push,
 * one whose additional data has both "lead_id" and "distribute_id" while AsyncStorage reports no
 * pending notification, goes one of two ways. Without a stored token, the distribution is reported
 * to the admin server with a PUT. With a token, the shown notification is cancelled and
 * LeadPopupActivity opens with a LeadNotificationModel. Every other push gets a UTC timestamp and
 * is passed as bundle extras to NotificationService. The method returns true for both lead paths
 * and false otherwise.
 */
package com.ixrevan

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.onesignal.NotificationExtenderService
import com.onesignal.OSNotificationDisplayedResult
import com.onesignal.OSNotificationReceivedResult
import com.onesignal.OneSignal
import com.ixrevan.leads.data.model.LeadNotificationModel
import com.telnetra.AsyncStorage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException

class NotificationHandler : NotificationExtenderService() {
    /**
     * Set only on the no-token lead path, from the payload's "distribute_id".
     */
    var distrib_id: Int? = null
    /**
     * Points to the queue made by the latest sendRequest call and is replaced on each call.
     */
    private var queue: RequestQueue? = null
    var currentDate: String? = null

    override fun onNotificationProcessing(receivedResult: OSNotificationReceivedResult): Boolean {

        val overrideSettings: OverrideSettings = OverrideSettings()
        // Runs before any checks, so every push is displayed first, and the lead paths later use
        // its androidNotificationId to cancel it.
        val displayResult: OSNotificationDisplayedResult = displayNotification(overrideSettings);

        Log.d("OneSignal Push", "Notification result " + receivedResult.payload.additionalData)

        try {
            val storage = AsyncStorage(this);
            // If either key is missing or a notification is already pending, even a lead payload
            // falls through to the generic NotificationService path below.
            if (receivedResult.payload?.additionalData?.has("lead_id") == true && receivedResult.payload?.additionalData?.has("distribute_id") == true && !storage.hasPendingNotification) {

                val token = storage.token;
                val userID = storage.userId;

                // Not logged in: report the distribution directly instead of showing the popup
                if (token == null) {
                    // A non-numeric distribute_id throws NumberFormatException, which the
                    // JSONException handler below does not catch.
                    distrib_id = Integer.parseInt(receivedResult.payload.additionalData.get("distribute_id").toString());

                    // The shown notification stays in the tray until the PUT succeeds, and the
                    // success listener then cancels it.
                    sendRequest(distrib_id!!, displayResult.androidNotificationId);
                    return true
                }

                val leadPopupIntent = Intent();
                leadPopupIntent.setClass(this, LeadPopupActivity::class.java);
                leadPopupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Here distribute_id is passed on as its raw string and is not parsed.
                val notification = LeadNotificationModel(
                        token,
                        userID,
                        displayResult.androidNotificationId,
                        receivedResult.payload.additionalData.toString(),
                        receivedResult.payload.additionalData.get("distribute_id").toString(),
                        receivedResult.payload.body,
                        receivedResult.payload.title,
                        receivedResult.payload.notificationID,
                        receivedResult.payload.rawPayload
                );

                leadPopupIntent.putExtra("LEAD_NOTIFICATION", notification)

                // The tray notification is removed before the popup opens, so only the popup is
                // left showing the lead.
                OneSignal.cancelNotification(displayResult.androidNotificationId);
                startActivity(leadPopupIntent)

                return true;
            }

            val timeZone = TimeZone.getTimeZone("UTC")
            // Gives a second-precision UTC timestamp with a literal Z suffix, and the US locale
            // keeps the digits ASCII.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
            format.timeZone = timeZone

            val date = format.format(Date());

            // NotificationService turns these extras into the arguments of the
            // "notificationHandler" headless JS task.
            val notificationService = Intent(this, NotificationService::class.java)
            val bundle: Bundle = Bundle()
            bundle.putInt("androidNotificationId", displayResult.androidNotificationId)
            bundle.putString("date", date);
            bundle.putBoolean("isNew", true);
            bundle.putBoolean("isRead", false);
            bundle.putString("additionalData", receivedResult.payload?.additionalData?.toString());
            bundle.putString("body", receivedResult.payload?.body);
            bundle.putString("notificationID", receivedResult.payload?.notificationID);
            bundle.putString("title", receivedResult.payload?.title);
            bundle.putString("payload", receivedResult.payload?.rawPayload);
            notificationService.putExtras(bundle)

            startService(notificationService)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return false;
    }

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

    private fun sendRequest(distributeID: Int, androidNotificationId: Int) {
        var url = StringBuilder();

        // The base URL comes from a system property with a fixed fallback, and it must end in a
        // slash because the path is appended directly, giving base + "lead_distributions/" + 42
        // for ID 42.
        url.append(System.getProperty("admin.server.url", "https://admin-developer.example/"))
                .append("lead_distributions/")
                .append(distributeID);

        // A new queue is created on every call, and stopped once its request is answered.
        val requestQueue = Volley.newRequestQueue(this)
        queue = requestQueue

        val strReq = object : StringRequest(
                Request.Method.PUT,
                url.toString(),
                Response.Listener { response ->
                    Log.d("requestResponse", response.toString())
                    // Only a successful response cancels the notification, while an error only
                    // logs it and stops the queue.
                    OneSignal.cancelNotification(androidNotificationId);
                    requestQueue.stop()
                },
                Response.ErrorListener {
                    Log.d("requestResponse", it.toString())
                    requestQueue.stop()
                }
        ) {

            override fun getBodyContentType(): String {
                return "application/json"
            }

        }

        // Initial timeout 0 ms, with Volley's default retry count (one) and backoff multiplier (1).
        strReq.retryPolicy = DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // Here queue is the same requestQueue made above, so the request runs on this call's own
        // queue.
        queue?.add(strReq)
    }
}
