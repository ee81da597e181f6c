/*
 * Returns the classes of the app's seven Expo modules, not instances of them, so the caller
 * decides when to create each one.
 */
package expo.modules;

import expo.modules.kotlin.modules.Module;
import java.util.Arrays;
import java.util.List;

/**
 * The list of the app's Expo modules that Expo autolinking generates.
 */
public class ExpoModulesPackageList {
  public static List<Class<? extends Module>> getModulesList() {
    // Arrays.asList gives a fixed-size list backed by the array, so add or remove throws
    // UnsupportedOperationException.
    return Arrays.<Class<? extends Module>>asList(
      expo.modules.domesticvendorpush.DomesticVendorPushModule.class,
      expo.modules.nativepayments.NativePaymentsModule.class,
      expo.modules.pushnotificationchannels.PushNotificationChannelsModule.class,
      expo.modules.timpushlivereminder.TimPushLiveReminderModule.class,
      expo.modules.vapgiftplayer.VapGiftPlayerModule.class,
      expo.modules.voiceroomforegroundservice.VoiceRoomForegroundServiceModule.class,
      expo.modules.wechatopensdk.WechatOpenSdkModule.class
    );
  }
}
