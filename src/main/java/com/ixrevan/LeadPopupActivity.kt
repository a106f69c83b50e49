/*
 * Shows a lead offer as a popup that can wake the device and appear over the lock screen, plays a
 * looping alarm tone, and counts down one minute for the user to answer. The lead arrives as a
 * serialized LeadNotificationModel in the launching intent. Accepting, declining or letting the
 * timer run out reports a status through LeadViewModel; accepting and timing out then pass the
 * notification's fields and that status to NotificationService via saveNotificationData, while
 * declining does so once the lead LiveData emits. The media player and countdown timer are shared
 * fields, released in onDestroy and, for the player, also when the countdown ends.
 */
package com.ixrevan

import android.app.KeyguardManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.onesignal.OneSignal
import com.ixrevan.leads.LeadViewModel
import com.ixrevan.leads.data.LeadStatus
import com.ixrevan.leads.data.model.LeadNotificationModel
import com.ixrevan.leads.data.model.LeadRequest
import com.ixrevan.user.data.UserViewModel
import com.ixrevan.user.data.model.UserRequest
import com.telnetra.AsyncStorage
import com.telnetra.ContextWrapper

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class LeadPopupActivity : AppCompatActivity() {
    /**
     * Countdown length in tenths of a second: 600 ticks of 100 ms give 60000 ms, and the progress
     * bar uses the same 600 as its maximum.
     */
    private val maxTime: Long = 60 * 10

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are applied before super.onCreate and setContentView so the popup can show
        // over the lock screen and wake the screen, and, being not focusable and not touch-modal,
        // lets touches outside it reach the windows behind.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        )
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )

        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )

        window.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )

        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )

        // On API 26 and later the keyguard is asked to dismiss itself; on 27 and later the
        // activity-level setters are called alongside the window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val keyguardManager =
                getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lead_popup)
        OneSignal.startInit(this).init()
        // 2: show in-focus messages as notifications
        OneSignal.setInFocusDisplaying(2)
        val btnAccept = findViewById<Button>(R.id.btnAccept)

        val btnDecline = findViewById<Button>(R.id.btnDecline)
        val popupTitle = findViewById<TextView>(R.id.popup_title)
        val txtCountDown = findViewById<TextView>(R.id.countDown)
        val pbCountDownTimer = findViewById<ProgressBar>(R.id.countDownProgressBar)
        val txtSec = findViewById<TextView>(R.id.txtSec)

        val pb = ProgressBar(this, null, android.R.attr.progressBarStyleLarge)

        val lay = RelativeLayout(this)
        val params = RelativeLayout.LayoutParams(100, 100)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)

        lay.addView(pb, params)

        pb.visibility = View.GONE
        // Builds an android.resource URI to the bundled raw tone so MediaPlayer can open it
        // through the content resolver.
        val sound: Uri =
            Uri.parse(
                ContentResolver.SCHEME_ANDROID_RESOURCE +
                        "://" + packageName + "/" + R.raw.content_gta
            )
        // The tone plays on the alarm stream and loops until a button stops it, the countdown ends
        // or the activity is destroyed; prepare() runs synchronously on the main thread before
        // start().
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setAudioStreamType(AudioManager.STREAM_ALARM)
        mediaPlayer?.setDataSource(
            applicationContext,
            sound
        )
        mediaPlayer?.isLooping = true
        mediaPlayer?.prepare()
        mediaPlayer?.start()


        // as? yields null when the extra is missing or of another type; the button handlers and
        // the timeout path below dereference it with !!, so they require the extra.
        val data = intent.extras?.getSerializable("LEAD_NOTIFICATION")
        val leadNotificationModel = data as? LeadNotificationModel
        val leadViewModel = LeadViewModel(this)
        val userViewModel = UserViewModel(this)

        // Runs 60000 ms with 100 ms ticks. When it ends, the lead is reported as IGNORED, the
        // countdown views and decline button are hidden, and the accept button becomes an OK
        // button that only closes the popup.
        countDownTimer = timer(maxTime * 100, 100, onFinished = {
            val updateLeadStatusRequest =
                LeadRequest(leadNotificationModel?.distribId, LeadStatus.IGNORED.toString())
            leadViewModel.updateLeadStatus(updateLeadStatusRequest)

            popupTitle.setTypeface(null, Typeface.BOLD)
            popupTitle.text = getString(R.string.ignore_lead_message)
            txtCountDown.visibility = View.GONE
            pbCountDownTimer.visibility = View.GONE
            btnDecline.visibility = View.GONE
            txtSec.visibility = View.GONE

            btnAccept.text = getString(R.string.ok)
            btnAccept.setOnClickListener {
                leadNotificationModel?.isDeclined = false
                finish()
            }

            saveNotificationData(leadNotificationModel!!, LeadStatus.IGNORED)
        }).start()

        // Accept stops the tone and cancels the timer before reporting RECEIVED, so the timeout
        // path cannot also fire. Each value the lead LiveData emits opens MainActivity with the
        // lead id passed as a string extra.
        btnAccept.setOnClickListener {
            mediaPlayer?.stop()
            countDownTimer!!.cancel()

            val updateLeadStatusRequest =
                LeadRequest(leadNotificationModel!!.distribId, LeadStatus.RECEIVED.toString())
            leadViewModel.updateLeadStatus(updateLeadStatusRequest)

            leadViewModel.leadLiveData.observeForever {
                Log.d("leads", it.toString())
                val i = Intent(applicationContext, MainActivity::class.java)
                i.putExtra("is_lead", "true")
                i.putExtra("notif_data", it!!.id.toString())
                startActivity(i)
                leadNotificationModel.isDeclined = false
            }
            // finish() only schedules destruction, so saveNotificationData still runs on this
            // instance right after it.
            finish()
            saveNotificationData(leadNotificationModel, LeadStatus.RECEIVED)
        }

        // Decline reports REJECTED; when the lead LiveData emits, the popup stays open, hides the
        // countdown and reuses both buttons for a follow-up yes/no question.
        btnDecline.setOnClickListener {
            mediaPlayer?.stop()
            countDownTimer!!.cancel()

            val updateLeadStatusRequest =
                LeadRequest(leadNotificationModel!!.distribId, LeadStatus.REJECTED.toString())
            leadViewModel.updateLeadStatus(updateLeadStatusRequest)

            leadViewModel.leadLiveData.observeForever {
                popupTitle.text = getString(R.string.decline_lead_message)
                txtCountDown.visibility = View.GONE
                pbCountDownTimer.visibility = View.GONE
                txtSec.visibility = View.GONE

                leadNotificationModel.isDeclined = true


                btnAccept.text = getString(R.string.register_rb_yes)
                // The yes-labelled button sends a UserRequest whose only set field, the last, is
                // false, for the lead's userId; the no-labelled button below sends true instead.
                btnAccept.setOnClickListener {
                    val updateUserRequest =
                        UserRequest(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            false
                        )

                    userViewModel.updateUser(
                        updateUserRequest,
                        leadNotificationModel.userId
                    )
                    finish()
                }

                btnDecline.text = getString(R.string.register_rb_no)

                btnDecline.setOnClickListener {
                    val updateUserRequest =
                        UserRequest(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            true
                        )

                    userViewModel.updateUser(
                        updateUserRequest,
                        leadNotificationModel.userId
                    )

                    finish()
                }

                saveNotificationData(leadNotificationModel, LeadStatus.REJECTED)
            }
        }
    }

    /**
     * The ?. calls skip the player if onFinish already released and cleared it; cancelling the
     * timer stops further ticks from touching this activity's views.
     */
    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        countDownTimer?.cancel()
    }

    /**
     * Shared by the handlers set up in onCreate, the timer's onFinish and onDestroy; it is set to
     * null after release so later stop and release calls are skipped.
     */
    var mediaPlayer: MediaPlayer? = null
    var countDownTimer: CountDownTimer? = null
    private var isCancelled = false

    fun saveNotificationData(
        notificationData: LeadNotificationModel,
        leadStatus: LeadStatus
    ) {
        // Removes the shown push notification, then records it with the given status by starting
        // NotificationService. The timestamp is the current time formatted in UTC as
        // yyyy-MM-dd'T'HH:mm:ss with a literal Z suffix.
        OneSignal.cancelNotification(notificationData.id)
        val time = TimeZone.getTimeZone("UTC")
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        dateFormat.timeZone = time
        val date = dateFormat.format(Date())

        val bindingIntent = Intent(this, NotificationService::class.java)
        val notificationBundleExtra = Bundle()
        notificationBundleExtra.putInt("androidNotificationId", notificationData.id)
        notificationBundleExtra.putString("date", date)
        notificationBundleExtra.putBoolean("isNew", true)
        notificationBundleExtra.putBoolean("isRead", false)
        notificationBundleExtra.putString("additionalData", notificationData.notifData)
        notificationBundleExtra.putString("body", notificationData.body)
        notificationBundleExtra.putString("notificationID", notificationData.notifId)
        notificationBundleExtra.putString("title", notificationData.title)
        notificationBundleExtra.putString("leadStatus", leadStatus.toString())
        notificationBundleExtra.putString("payload", notificationData.rawPayload)
        // isDeclined!! requires the model's flag to be non-null when this is called.
        notificationBundleExtra.putBoolean("isDeclined", notificationData.isDeclined!!)
        bindingIntent.putExtras(notificationBundleExtra)
        startService(bindingIntent)
    }

    private fun timer(
        millisInFuture: Long,
        countDownInterval: Long,
        onFinished: () -> Unit
    ): CountDownTimer {
        // Both views are looked up here, so this must run after setContentView. The bar starts
        // full at 600 and each tick sets it to the remaining tenths of a second, e.g. 45300 ms
        // left gives 453.
        val txtCountDown = findViewById<TextView>(R.id.countDown)
        val pbCountDownTimer = findViewById<ProgressBar>(R.id.countDownProgressBar)
        pbCountDownTimer.max = maxTime.toInt()
        pbCountDownTimer.progress = maxTime.toInt()
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                // Progress is updated before the isCancelled check, so a cancelled tick still
                // moves the bar but leaves the text unchanged.
                val timeLeft = timeString(millisUntilFinished)
                pbCountDownTimer.progress = (millisUntilFinished / 100).toInt()
                if (isCancelled) {
                    Log.d("timer: ", "canceled")
                    cancel()
                } else {
                    txtCountDown.text = timeLeft
                }
            }

            override fun onFinish() {
                Log.d("timer: ", "finished")
                mediaPlayer?.stop()
                mediaPlayer?.release()
                mediaPlayer = null
                onFinished()
            }
        }
    }

    /**
     * Reads the stored locale, strips every non-letter (e.g. "en-US" becomes "enUS"), and passes
     * the base context with that string to ContextWrapper.wrap; a null stored locale or base
     * context throws.
     */
    override fun attachBaseContext(newBase: Context?) {
        val localStorage = AsyncStorage(this)
        var locale = localStorage.locale
        locale = locale!!.replace("[^A-Za-z]".toRegex(), "")
        super.attachBaseContext(ContextWrapper.wrap(newBase!!, locale))
    }

    /**
     * Shows whole seconds only, truncated and zero-padded to two digits: 59950 ms gives "59" and
     * 4900 ms gives "04".
     */
    private fun timeString(millisUntilFinished: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
        return String.format(Locale.getDefault(), "%02d", seconds)
    }
}
