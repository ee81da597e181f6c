/*
 * Stand-in for React Native's ReactApplicationContext.
 */
package com.facebook.react.bridge;

import android.content.Context;
import com.facebook.react.ReactHost;

public class ReactApplicationContext extends ReactContext {
  /**
   * This stub also takes the ReactHost, while React Native's constructor takes only a Context.
   */
  public ReactApplicationContext(Context base, ReactHost host) {
    super(base, host);
  }
}
