// Stand-in for React Native's ReactActivity (react-android can't run JS on this JVM): shows the
// delegate's root view with the JS app started in it.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public abstract class ReactActivity extends Activity {
  private final ReactInstanceManager reactInstanceManager = new ReactInstanceManager();

  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ReactActivityDelegate delegate = createReactActivityDelegate();
    ReactRootView rootView = delegate.createRootView();
    rootView.startReactApplication(
        reactInstanceManager, delegate.getMainComponentName(), delegate.getLaunchOptions());
    setContentView(rootView);
  }

  public ReactInstanceManager getReactInstanceManager() {
    return reactInstanceManager;
  }
}
