// Stand-in for the Branch deep-link plug-in: keeps the latest session's link and activity.
package io.branch.rnbranch;

import android.app.Activity;
import android.net.Uri;

public class RNBranchModule {
  public static Uri sessionLink;
  public static Activity sessionActivity;

  public static void initSession(Uri uri, Activity activity) {
    sessionLink = uri;
    sessionActivity = activity;
  }
}
