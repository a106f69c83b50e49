package com.telnetra

import android.app.KeyguardManager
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
import com.telnetra.AsyncStorage
import com.ixrevan.leads.LeadViewModel
import com.ixrevan.leads.data.LeadStatus
import com.telnetra.leads.data.model.LeadNotificationModel
import com.ixrevan.leads.data.model.LeadRequest
import com.telnetra.user.data.UserViewModel
import com.telnetra.user.data.model.UserRequest

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class LeadPopupActivity : AppCompatActivity() {

  var mediaPlayer: MediaPlayer? = null
  var countDownTimer : CountDownTimer? = null
  private val maxTime: Long = 600
  private var isCancelled = false

  override fun onCreate(savedInstanceState: Bundle?) {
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

    // With these three flags, touches outside the popup reach the windows behind it, and the popup
    // never takes key focus.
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

    // On API 26 and above, the keyguard is dismissed explicitly. Older versions rely on
    // FLAG_DISMISS_KEYGUARD above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
      keyguardManager.requestDismissKeyguard(this, null)
    }


    // From API 27, these calls take over from the deprecated window flags. The flags are still set
    // so older versions keep the same behaviour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
      setShowWhenLocked(true);
      setTurnScreenOn(true);
    }

    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_lead_popup)

    OneSignal.startInit(this).init()
    // 2: show notifications received while in focus as regular notifications
    OneSignal.setInFocusDisplaying(2)

    val btnAccept = findViewById<Button>(R.id.btnAccept)
    val btnDecline = findViewById<Button>(R.id.btnDecline)

    val popupTitle = findViewById<TextView>(R.id.popup_title)
    val txtCountDown = findViewById<TextView>(R.id.countDown)
    val pbCountDownTimer = findViewById<ProgressBar>(R.id.countDownProgressBar)
    val txtSec = findViewById<TextView>(R.id.txtSec)

    val loadingBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge)
    val layout = RelativeLayout(this)
    val params = RelativeLayout.LayoutParams(100, 100)
    params.addRule(RelativeLayout.CENTER_IN_PARENT)
    layout.addView(loadingBar, params)
    loadingBar.visibility = View.GONE

    val uri = Uri.parse("android.resource://$packageName/${R.raw.locate_short}")

    // Plays on the alarm stream and loops until it is stopped by accept, decline, the timeout or
    // onDestroy.
    val player = MediaPlayer().apply {
      setAudioStreamType(AudioManager.STREAM_ALARM)
      setDataSource(applicationContext, uri)
      isLooping = true
      prepare()
      start()
    }
    mediaPlayer = player

    val extras = intent.extras

    // This is null when the extra is absent or holds a different type.
    val notificationModel = extras?.getSerializable("LEAD_NOTIFICATION") as? LeadNotificationModel

    val leadViewModel = LeadViewModel(this)
    val userViewModel = UserViewModel(this)

   // The timeout lasts maxTime * 100 ms with a tick every 100 ms: 600 * 100 = 60000 ms, or 60 s.
   // If it runs out, the lead is reported as IGNORED.
   countDownTimer = timer(maxTime * 100, 100) {

      val model = LeadRequest(
              notificationModel?.distribId,
              LeadStatus.IGNORED.toString(),

      )
      leadViewModel.updateLeadStatus(model)

      popupTitle.setTypeface(null, Typeface.BOLD)
      popupTitle.text = getString(R.string.ignore_lead_message)
      txtCountDown.visibility = View.GONE
      pbCountDownTimer.visibility = View.GONE
      btnDecline.visibility = View.GONE
      txtSec.visibility = View.GONE

      btnAccept.text = getString(R.string.ok)
      btnAccept.setOnClickListener {
        notificationModel?.isDeclined =  false
        finish()
      }
      saveNotificationData(notificationModel!!, LeadStatus.IGNORED)
    }
      countDownTimer!!.start()

    btnAccept.setOnClickListener {
      mediaPlayer?.stop()
      countDownTimer!!.cancel()

      val model = LeadRequest(
              notificationModel!!.distribId,
              LeadStatus.RECEIVED.toString(),
      )

      leadViewModel.updateLeadStatus(model)
      // observeForever is not tied to this activity's lifecycle, so the callback still runs after
      // the finish() below and can still start MainActivity with the returned lead id.
      leadViewModel.leadLiveData.observeForever { result ->
        Log.d("leads", result.toString())
        val leadDetailsIntent = Intent(applicationContext, MainActivity::class.java)
        leadDetailsIntent.putExtra("is_lead", "true")
        leadDetailsIntent.putExtra("notif_data", result!!.id.toString())
        startActivity(leadDetailsIntent)
        notificationModel.isDeclined = false
      }
      // finish() does not stop this handler, so saveNotificationData still runs after it.
      finish()
      saveNotificationData(notificationModel, LeadStatus.RECEIVED)
    }

    btnDecline.setOnClickListener {
      mediaPlayer?.stop()
      countDownTimer!!.cancel()

      val model = LeadRequest(
              notificationModel!!.distribId,
              LeadStatus.REJECTED.toString(),
      )
      leadViewModel.updateLeadStatus(model)
      leadViewModel.leadLiveData.observeForever { result ->
        popupTitle.text = getString(R.string.decline_lead_message)
        txtCountDown.visibility = View.GONE
        pbCountDownTimer.visibility = View.GONE
        txtSec.visibility = View.GONE

        notificationModel.isDeclined = true

        btnAccept.text = getString(R.string.register_rb_yes)

        // After a decline, the same two buttons are reused as a yes/no question. Each choice sends
        // a UserRequest that differs only in its last flag, then closes the popup.
        btnAccept.setOnClickListener {
          val acceptUserModel = UserRequest(
                  null,
                  null,
                  null,
                  null,
                  null,
                  null,
                  null,
                  false
          )

          userViewModel.updateUser(acceptUserModel, notificationModel.userId)
          finish()

        }

        btnDecline.text = getString(R.string.register_rb_no)

        btnDecline.setOnClickListener {
          val declineUserModel = UserRequest(
                  null,
                  null,
                  null,
                  null,
                  null,
                  null,
                  null,
                  true
          )
          userViewModel.updateUser(declineUserModel, notificationModel.userId)
          finish()
        }
        saveNotificationData(notificationModel, LeadStatus.REJECTED)
      }
    }

  }
  /**
   * Removes the OneSignal notification with this id, then passes a record of it, including the
   * final lead status, to NotificationService.
   */
  fun saveNotificationData(notificationModel: LeadNotificationModel, leadStatus: LeadStatus) {
    OneSignal.cancelNotification(notificationModel.id)
    // The pattern writes a literal 'Z', so the formatter must use UTC for the timestamp to be
    // correct.
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    val timeZone = TimeZone.getTimeZone("UTC")
    format.timeZone = timeZone
    val date = format.format(Date())

    val notificationServiceIntent = Intent(this, NotificationService::class.java)

    val notification = Bundle().apply {
      putInt("androidNotificationId", notificationModel.id)
      putString("date", date)
      putBoolean("isNew", true)
      putBoolean("isRead", false)
      putString("additionalData", notificationModel.notifData)
      putString("body", notificationModel.body)
      putString("notificationId", notificationModel.notifId)
      putString("title", notificationModel.title)
      putString("leadStatus", leadStatus.toString())
      putString("payload", notificationModel.rawPayload)
      putBoolean("isDeclined", notificationModel.isDeclined!!)
    }
    notificationServiceIntent.putExtras(notification)
    startService(notificationServiceIntent)
  }

  /**
   * Shows the whole seconds left as two digits. For example, 59999 ms gives "59" and 5000 ms gives
   * "05".
   */
  private fun timeString(millisUntilFinished: Long): String {
    val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
    return String.format(Locale.getDefault(),"%02d", seconds)
  }

  private fun timer(millisInFuture: Long, countDownInterval: Long, onFinishCallback: () -> Unit):
          CountDownTimer {
    val txtCountDown = findViewById<TextView>(R.id.countDown)
    val pbCountDownTimer = findViewById<ProgressBar>(R.id.countDownProgressBar)
    pbCountDownTimer.setMax(maxTime.toInt());
    pbCountDownTimer.setProgress(maxTime.toInt());

    return object: CountDownTimer(millisInFuture, countDownInterval){
      override fun onTick(millisUntilFinished: Long){
        val timerText = timeString(millisUntilFinished)
        // Progress counts in 100 ms steps to match the bar's max of maxTime. For example, 60000 ms
        // left gives 600 (a full bar) and 30000 ms gives 300.
        val prog = (millisUntilFinished / 100).toInt()
        pbCountDownTimer.setProgress(prog)
        if (isCancelled) {
          Log.d("timer: ", "canceled")
          this.cancel()
        } else {
          txtCountDown.text = timerText
        }
      }

      /**
       * Releases the player before the callback so the alarm stops when the time runs out.
       */
      override fun onFinish(){
        Log.d("timer: ","finished")
        mediaPlayer?.stop()
        mediaPlayer?.release()
        mediaPlayer = null
        onFinishCallback()
      }
    }

  }

  /**
   * Runs before onCreate. Non-letters are stripped from the stored code, so "en-US" becomes
   * "enUS".
   */
  override fun attachBaseContext(newBase: Context?) {
    val asyncStorage = AsyncStorage(this)
    val languageCode = asyncStorage.locale!!

    val language = languageCode.replace("[^A-Za-z]".toRegex(), "")

    super.attachBaseContext(ContextWrapper.wrap(newBase!!, language))
  }

  /**
   * Stops playback and the timer so neither outlives the activity. mediaPlayer may already be null
   * after a timeout.
   */
  override fun onDestroy() {
    super.onDestroy()
    mediaPlayer?.stop()
    mediaPlayer?.release()
    mediaPlayer = null
    countDownTimer?.cancel()
  }

}
