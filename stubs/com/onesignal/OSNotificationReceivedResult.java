// Stand-in for the OneSignal push SDK's OSNotificationReceivedResult: the push being processed.
package com.onesignal;

public class OSNotificationReceivedResult {
  public final OSNotificationPayload payload;

  OSNotificationReceivedResult(OSNotificationPayload payload) {
    this.payload = payload;
  }
}
