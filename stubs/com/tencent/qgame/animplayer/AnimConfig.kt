/*
 * Stand-in for VAP's AnimConfig, the configuration of a VAP animation (a renderer's class).
 */
package com.tencent.qgame.animplayer

class AnimConfig
