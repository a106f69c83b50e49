// Stand-in for React Native's HeadlessJsTaskConfig: which JS task to run, with what data.
package com.facebook.react.jstasks;

import com.facebook.react.bridge.WritableMap;

public class HeadlessJsTaskConfig {
  public final String taskKey;
  public final WritableMap data;
  public final long timeout;
  public final boolean allowedInForeground;

  public HeadlessJsTaskConfig(
      String taskKey, WritableMap data, long timeout, boolean allowedInForeground) {
    this.taskKey = taskKey;
    this.data = data;
    this.timeout = timeout;
    this.allowedInForeground = allowedInForeground;
  }
}
