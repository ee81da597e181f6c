/*
 * Stand-in for SVGAPlayer's SVGAAudioEntity: one audio clip of an SVGA file, the frames it spans,
 * its sound in the entity's SoundPool (null if it did not load) and its stream while it plays.
 */
package com.opensource.svgaplayer.entities;

public class SVGAAudioEntity {
  private final int startFrame;
  private final int endFrame;
  private final Integer soundID;
  private Integer playID;

  public SVGAAudioEntity(int startFrame, int endFrame, Integer soundID) {
    this.startFrame = startFrame;
    this.endFrame = endFrame;
    this.soundID = soundID;
  }

  public int getStartFrame() {
    return startFrame;
  }

  public int getEndFrame() {
    return endFrame;
  }

  public Integer getSoundID() {
    return soundID;
  }

  public Integer getPlayID() {
    return playID;
  }

  public void setPlayID(Integer playID) {
    this.playID = playID;
  }
}
