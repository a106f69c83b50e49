// Stand-in for the OneSignal push SDK's OSNotificationDisplayedResult: the posted notification.
package com.onesignal;

public class OSNotificationDisplayedResult {
  public final int androidNotificationId;

  OSNotificationDisplayedResult(int androidNotificationId) {
    this.androidNotificationId = androidNotificationId;
  }
}
