/*
 * Stand-in for SVGAPlayer's SVGAVideoEntity (an SVGA animation renderer's parsed file): only its
 * audio clips and the SoundPool they are loaded into. The members the player keeps to itself are
 * named as the JVM sees them.
 */
package com.opensource.svgaplayer;

import android.media.SoundPool;

import com.opensource.svgaplayer.entities.SVGAAudioEntity;

import java.util.List;

public class SVGAVideoEntity {
  private List<SVGAAudioEntity> audioList;
  private final SoundPool soundPool;

  public SVGAVideoEntity(List<SVGAAudioEntity> audioList, SoundPool soundPool) {
    this.audioList = audioList;
    this.soundPool = soundPool;
  }

  public List<SVGAAudioEntity> getAudioList$com_opensource_svgaplayer() {
    return audioList;
  }

  public void setAudioList$com_opensource_svgaplayer(List<SVGAAudioEntity> audioList) {
    this.audioList = audioList;
  }

  public SoundPool getSoundPool$com_opensource_svgaplayer() {
    return soundPool;
  }
}
