// Stand-in for React Native's ReactActivityDelegate: names the JS component and gives the root view
// and launch options that ReactActivity starts it with.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(activity);
  }

  protected Bundle getLaunchOptions() {
    return null;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }
}
