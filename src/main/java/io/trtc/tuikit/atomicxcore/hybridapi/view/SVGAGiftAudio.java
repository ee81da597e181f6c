/*
 * Plays an SVGA animation's audio clips on the video's SoundPool, driven by frame numbers, in
 * place of the player. The constructor copies the entity's audio list and then empties it. onFrame
 * starts and stops clips, and stop() puts the list back, so until stop runs the entity has no
 * audio of its own.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.view;

import android.media.SoundPool;

import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.entities.SVGAAudioEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SVGAGiftAudio {
  private final SVGAVideoEntity video;
  private final List<SVGAAudioEntity> audios;
  private final SoundPool pool;
  private float volume = 1f;

  SVGAGiftAudio(SVGAVideoEntity video) {
    this.video = video;
    audios = new ArrayList<>(video.getAudioList$com_opensource_svgaplayer());
    pool = video.getSoundPool$com_opensource_svgaplayer();
    // Take over audio playback from the SVGA player by hiding its audio list.
    video.setAudioList$com_opensource_svgaplayer(Collections.emptyList());
  }

  void setMuted(boolean muted) {
    volume = muted ? 0f : 1f;
    if (pool == null) return;
    for (SVGAAudioEntity entity : audios) {
      // Only clips already playing are changed here. Clips that start later pick up the volume
      // field.
      if (entity.getPlayID() != null) pool.setVolume(entity.getPlayID(), volume, volume);
    }
  }

  void onFrame(int frame) {
    if (pool == null) return;
    for (SVGAAudioEntity entity : audios) {
      // A clip starts inside the range from startFrame up to, but not including, endFrame. With
      // start 10 and end 40, frame 10 plays it and frame 40 stops it. It plays once at priority 1
      // and normal rate.
      if (entity.getPlayID() == null && frame >= entity.getStartFrame() && frame < entity.getEndFrame()) {
        Integer sound = entity.getSoundID();
        if (sound != null) entity.setPlayID(pool.play(sound, volume, volume, 1, 0, 1f));
      } else if (entity.getPlayID() != null && frame >= entity.getEndFrame()) {
        pool.stop(entity.getPlayID());
        entity.setPlayID(null);
      }
    }
  }

  void stop() {
    // Hand the audio list back to the video entity.
    video.setAudioList$com_opensource_svgaplayer(audios);
    // The list is restored even when there is no pool.
    if (pool == null) return;
    for (SVGAAudioEntity entity : audios) {
      if (entity.getPlayID() != null) pool.stop(entity.getPlayID());
      entity.setPlayID(null);
    }
  }
}
