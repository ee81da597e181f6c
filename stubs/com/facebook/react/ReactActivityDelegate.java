/*
 * Stand-in for React Native's ReactActivityDelegate: it starts the application's ReactHost when the
 * activity is created, shows the React root view, and passes the activity's lifecycle and new
 * intents to the host.
 */
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  protected ReactHost getReactHost() {
    return ((ReactApplication) activity.getApplication()).getReactHost();
  }

  public void onCreate(Bundle savedInstanceState) {
    ReactHost host = getReactHost();
    host.start();
    activity.setContentView(host.getRootView(activity));
    host.onHostResume(activity);
  }

  public void onResume() {
    getReactHost().onHostResume(activity);
  }

  public void onDestroy() {
    getReactHost().onHostDestroy(activity);
  }

  public void onNewIntent(Intent intent) {
    getReactHost().onNewIntent(intent);
  }
}
