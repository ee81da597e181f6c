/*
 * Stand-in for React Native's ReactContext: the current activity, whether the instance is alive,
 * and the JS modules native code sends events through.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.ReactHost;
import java.lang.reflect.Proxy;

public class ReactContext extends ContextWrapper {
  private final ReactHost host;
  private Activity currentActivity;
  private boolean active = true;

  public ReactContext(Context base, ReactHost host) {
    super(base);
    this.host = host;
  }

  public ReactHost getReactHost() {
    return host;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity activity) {
    currentActivity = activity;
  }

  public boolean hasActiveCatalystInstance() {
    return active;
  }

  public void destroy() {
    active = false;
  }

  /** Every call on a JS module (for example RCTDeviceEventEmitter.emit) is recorded as an event. */
  public <T> T getJSModule(Class<T> jsInterface) {
    return jsInterface.cast(
        Proxy.newProxyInstance(
            jsInterface.getClassLoader(),
            new Class<?>[] {jsInterface},
            (proxy, method, args) -> {
              host.record(jsInterface.getSimpleName(), (String) args[0], args.length > 1 ? args[1] : null);
              return null;
            }));
  }
}
