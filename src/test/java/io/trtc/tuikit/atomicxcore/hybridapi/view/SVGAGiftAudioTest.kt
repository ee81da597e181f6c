/*
 * Checks that SVGAGiftAudio plays a gift video's clips frame by frame through a Robolectric
 * SoundPool shadow. Wrapping the video empties its audio list. A clip starts when a frame enters
 * its range and is stopped at its end frame, and muting plays later clips at volume 0. stop() ends
 * the playing clip and returns the list to the video.
 */
package io.trtc.tuikit.atomicxcore.hybridapi.view

import android.media.SoundPool
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.entities.SVGAAudioEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SVGAGiftAudioTest {
    @Test
    fun clipsPlayWithinTheirFramesMuteAndGoBackOnStop() {
        val pool = SoundPool.Builder().build()
        val played = shadowOf(pool)
        val clips = listOf(SVGAAudioEntity(2, 5, pool.load("/gift/a.mp3", 1)), SVGAAudioEntity(6, 9, pool.load("/gift/b.mp3", 1)))
        val video = SVGAVideoEntity(clips, pool)
        val audio = SVGAGiftAudio(video)
        assertTrue(video.`getAudioList$com_opensource_svgaplayer`().isEmpty())

        listOf(1, 2, 3).forEach(audio::onFrame)
        // Frames 2 and 3 both lie in a's range of 2 to 5, yet a starts only once, at full volume.
        assertEquals(listOf(1f), played.getPathPlaybacks("/gift/a.mp3").map { it.leftVolume })
        assertNotNull(clips[0].playID)
        audio.onFrame(5)
        assertNull(clips[0].playID)

        audio.setMuted(true)
        audio.onFrame(6)
        assertEquals(listOf(0f), played.getPathPlaybacks("/gift/b.mp3").map { it.leftVolume })
        audio.stop()
        assertNull(clips[1].playID)
        assertEquals(clips, video.`getAudioList$com_opensource_svgaplayer`())
    }
}
