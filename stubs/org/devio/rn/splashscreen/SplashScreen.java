// Stand-in for the splash-screen plug-in: shows a dialog in the given theme.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {
  public static void show(Activity activity, int themeResId) {
    new Dialog(activity, themeResId).show();
  }
}
