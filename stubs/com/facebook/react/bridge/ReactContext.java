// Stand-in for React Native's ReactContext: the JS side's event emitter keeps each event it is
// given, in order, in emittedEvents.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
  /** Each event sent to JS as {name, data}. */
  public final List<Object[]> emittedEvents = new ArrayList<>();

  public ReactContext(Context base) {
    super(base);
  }

  public <T> T getJSModule(Class<T> jsInterface) {
    DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
        (eventName, data) -> emittedEvents.add(new Object[] {eventName, data});
    return jsInterface.cast(emitter);
  }
}
