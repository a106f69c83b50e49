// Stand-in for React Native's Arguments: builds the maps that are handed to JS.
package com.facebook.react.bridge;

import android.os.Bundle;

public class Arguments {
  public static WritableMap createMap() {
    return new WritableMap();
  }

  public static WritableMap fromBundle(Bundle bundle) {
    WritableMap map = new WritableMap();
    for (String key : bundle.keySet()) {
      map.put(key, bundle.get(key));
    }
    return map;
  }
}
