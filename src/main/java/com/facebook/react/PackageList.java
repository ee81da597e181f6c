package com.facebook.react;

import android.app.Application;
import expo.modules.ExpoModulesPackage;
import io.trtc.tuikit.atomicxcore.hybridapi.proxy.HybridBridgeProxyPackage;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The autolinked package list that a React Native build generates from the app's native
 * dependencies.
 */
public class PackageList {
  public PackageList(Application application) {}

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new ExpoModulesPackage(),
      new HybridBridgeProxyPackage()
    ));
  }
}
