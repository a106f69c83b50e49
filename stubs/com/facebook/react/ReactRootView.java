// Stand-in for React Native's ReactRootView: the view the JS app renders into; keeps the component
// and launch options it was started with.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
  private String jsModuleName;
  private Bundle appProperties;

  public ReactRootView(Context context) {
    super(context);
  }

  public void startReactApplication(
      ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
    jsModuleName = moduleName;
    appProperties = initialProperties;
    reactInstanceManager.createReactContext(getContext());
  }

  public String getJSModuleName() {
    return jsModuleName;
  }

  public Bundle getAppProperties() {
    return appProperties;
  }
}
