// Stand-in for the OneSignal push SDK's OneSignal entry point: start-up, the in-focus display
// option, and removing a posted notification.
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

public class OneSignal {
  static Context appContext;
  public static int inFocusDisplayOption;

  public static class Builder {
    public void init() {}
  }

  public static Builder startInit(Context context) {
    appContext = context.getApplicationContext();
    return new Builder();
  }

  public static void setInFocusDisplaying(int displayOption) {
    inFocusDisplayOption = displayOption;
  }

  public static void cancelNotification(int androidNotificationId) {
    appContext.getSystemService(NotificationManager.class).cancel(androidNotificationId);
  }
}
