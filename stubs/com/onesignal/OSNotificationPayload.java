// Stand-in for the OneSignal push SDK's OSNotificationPayload: one push as received.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
  public String title;
  public String body;
  public String notificationID;
  public JSONObject additionalData;
  public String rawPayload;
}
