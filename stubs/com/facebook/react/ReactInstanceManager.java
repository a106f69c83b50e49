// Stand-in for React Native's ReactInstanceManager: holds the React context once a JS app started.
package com.facebook.react;

import android.content.Context;
import com.facebook.react.bridge.ReactContext;

public class ReactInstanceManager {
  private ReactContext currentReactContext;

  void createReactContext(Context context) {
    currentReactContext = new ReactContext(context);
  }

  public ReactContext getCurrentReactContext() {
    return currentReactContext;
  }
}
