/*
 * Stand-in for TRTC's TRTCCloudDef: the constants and parameter classes TRTCCloud takes. The
 * numbers are this stand-in's own.
 */
package com.tencent.trtc;

public class TRTCCloudDef {
  public static final int TRTC_APP_SCENE_LIVE = 1;
  public static final int TRTC_APP_SCENE_AUDIOCALL = 3;
  public static final int TRTC_AUDIO_QUALITY_DEFAULT = 2;
  public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
  public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;
  public static final int TRTC_VIDEO_STREAM_TYPE_SUB = 2;
  public static final int TRTC_VIDEO_MIRROR_TYPE_AUTO = 0;
  public static final int TRTC_VIDEO_MIRROR_TYPE_ENABLE = 1;
  public static final int TRTC_VIDEO_MIRROR_TYPE_DISABLE = 2;
  public static final int TRTC_VIDEO_RESOLUTION_640_360 = 108;
  public static final int TRTC_VIDEO_RESOLUTION_960_540 = 110;
  public static final int TRTC_VIDEO_RESOLUTION_1280_720 = 112;
  public static final int TRTC_VIDEO_RESOLUTION_1920_1080 = 114;

  /**
   * Unlike TRTC's TRTCParams, this stub has no numeric roomId or role field, so a room can be
   * named only by strRoomId.
   */
  public static class TRTCParams {
    public int sdkAppId;
    public String userId = "";
    public String userSig = "";
    public String strRoomId = "";
  }

  /** A user's network quality. */
  public static class TRTCQuality {
    public int quality;
  }

  public static class TRTCVideoEncParam {
    public int videoResolution;
  }

  public static class TRTCRenderParams {
    public int mirrorType;
  }
}
