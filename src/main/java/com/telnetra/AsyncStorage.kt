/*
 * Reads React Native's AsyncStorage SQLite table once, at construction, and exposes selected
 * values from it. fetch scans every row of catalystLocalStorage and parses each value as JSON. It
 * keeps the object that holds a token key as data, and the notification array from any row that
 * has one. The getters then read fields from data and return null, or false, when a key is missing
 * or the JSON is malformed.
 */
package com.telnetra

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.facebook.react.modules.storage.ReactDatabaseSupplier
import com.google.gson.Gson
import com.telnetra.leads.data.model.LeadNotificationModel
import org.json.JSONException
import org.json.JSONObject

class AsyncStorage(var context: Context) {
    internal var readableDB: SQLiteDatabase? = null
    internal var catalystLocalStorage: Cursor? = null
    /**
     * Starts empty, so every getter returns its fallback until a row containing token is found.
     */
    var data:JSONObject = JSONObject()
    var notification: Any = Any()

    val token: String?
        get() {
            try {
                val tokenWithQuotes = data.getString("token")
                // The stored string still carries its JSON quotes, so the first and last
                // characters are dropped: a quoted abc of length 7 becomes abc.
                val token = tokenWithQuotes.substring(1, tokenWithQuotes.length -1 )
                Log.d("AccessToken", "token read")
                return token
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

    val userId: String?
        get() {
            try {
                return data.getString("user_id")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

    val locale: String?
        get() {
            try {
                return data.getString("locale")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

    val backgroundNotifications: Array<LeadNotificationModel>?
        get() {
            try {
                // The field holds a JSON array encoded as a string, which Gson maps element by
                // element into LeadNotificationModel objects.
                return Gson().fromJson(
                    data.getString("backgroundNotifications"),
                    Array<LeadNotificationModel>::class.java
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

    val hasPendingNotification: Boolean
        get() {
            try {
                return Gson().fromJson(data.getString("hasPendingNotification"), Boolean::class.java)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return false
        }

    init {
        fetch()
    }

    /**
     * Can be called again to rescan the table, but data is replaced only if some row contains a
     * token.
     */
    fun fetch() {
        try {
            val mReactDatabaseSupplier = ReactDatabaseSupplier.getInstance(context)
            readableDB = mReactDatabaseSupplier.readableDatabase
            // With no selection, every key/value row is returned.
            catalystLocalStorage = readableDB!!.query("catalystLocalStorage",
                arrayOf("key", "value"), null, null, null, null, null)
            if (catalystLocalStorage!!.moveToFirst()) {
                do {
                    try {
                        // A row whose value is not a JSON object throws here and is skipped, so
                        // the scan continues with the next row.
                        val jsonObject = JSONObject(catalystLocalStorage!!.getString(
                            catalystLocalStorage!!.getColumnIndex("value")))
                        if (jsonObject.has("token")) {
                            // If several rows contain a token, the last one scanned wins.
                            data = jsonObject
                        }
                        if (jsonObject.has("notification")) {
                            notification = jsonObject.getJSONArray("notification")
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                } while (catalystLocalStorage!!.moveToNext())
            }
        } finally {
            // Runs even when the query or the cursor fails, so the cursor and the database are
            // closed on every path.
            if (catalystLocalStorage != null) {
                catalystLocalStorage!!.close()
            }
            if (readableDB != null) {
                readableDB!!.close()
            }
        }

    }

    companion object {

        var TAG = "RNAsyncStorage"
    }
}
