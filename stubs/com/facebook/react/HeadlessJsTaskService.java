// Stand-in for React Native's HeadlessJsTaskService: when started, runs the JS task that
// getTaskConfig gives (kept in startedTasks, as JS can't run on this JVM), or none.
package com.facebook.react;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;
import java.util.ArrayList;
import java.util.List;

public abstract class HeadlessJsTaskService extends Service {
  /** Each task started, in order. */
  public final List<HeadlessJsTaskConfig> startedTasks = new ArrayList<>();

  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig taskConfig = getTaskConfig(intent);
    if (taskConfig != null) {
      startedTasks.add(taskConfig);
    } else {
      stopSelf(startId);
    }
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
