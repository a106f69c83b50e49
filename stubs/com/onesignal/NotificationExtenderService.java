// Stand-in for the OneSignal push SDK's NotificationExtenderService (the SDK can't resolve here and
// its push service isn't here). Started with one push in the extra "push": a JSON object with
// "title", "body", "notificationID" and "additionalData" (an object). It hands the push to
// onNotificationProcessing; displayNotification posts it as an Android notification.
package com.onesignal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {
  public static final String EXTRA_PUSH = "push";
  private static int lastAndroidNotificationId;
  private OSNotificationReceivedResult currentResult;

  public static class OverrideSettings {}

  protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    OneSignal.appContext = getApplicationContext();
    try {
      String rawPayload = intent.getStringExtra(EXTRA_PUSH);
      JSONObject push = new JSONObject(rawPayload);
      OSNotificationPayload payload = new OSNotificationPayload();
      payload.title = push.optString("title", null);
      payload.body = push.optString("body", null);
      payload.notificationID = push.optString("notificationID", null);
      payload.additionalData = push.optJSONObject("additionalData");
      payload.rawPayload = rawPayload;
      currentResult = new OSNotificationReceivedResult(payload);
      onNotificationProcessing(currentResult);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return START_NOT_STICKY;
  }

  protected OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
    NotificationManager manager = getSystemService(NotificationManager.class);
    manager.createNotificationChannel(
        new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_HIGH));
    Notification notification =
        new Notification.Builder(this, "push")
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(currentResult.payload.title)
            .setContentText(currentResult.payload.body)
            .build();
    int androidNotificationId = ++lastAndroidNotificationId;
    manager.notify(androidNotificationId, notification);
    return new OSNotificationDisplayedResult(androidNotificationId);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
