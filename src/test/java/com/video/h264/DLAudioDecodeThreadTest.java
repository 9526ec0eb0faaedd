/*
 * Runs audio frames through DLAudioDecodeThread and records each byte the thread writes to an
 * AudioTrack, via a ShadowAudioTrack listener. Each test fills a queue with FileStartCallback
 * frames, one codec id per frame, lets the thread drain it, and compares the recorded bytes with a
 * tone computed here. The cases are G.711 A-law (id 2, encoded with javax.sound), an IMA ADPCM
 * block (id 4), and an unknown id (3), whose bytes must come out unchanged, even before other
 * frames. The listener is static, so it is added before each test and removed after, keeping
 * writes from leaking into another test's buffer.
 */
package com.video.h264;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.Player.Source.FileStartCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Audio frames through the decoding thread: what its AudioTrack is given to play. */
@RunWith(RobolectricTestRunner.class)
public class DLAudioDecodeThreadTest {
    /** 480 samples of a 440 Hz tone at 8 kHz, half scale, as one IMA ADPCM block (made by sox). */
    private static final String IMA_TONE = "UAJCAEQSmMu9q4kxNiQTkNvLu5kxRUMSgMq8rJkhYzMjgMu9rIogUzQigbq+rJoQUzQjgcnMq5sQY0Mygbncu5oYUzQzArndu6oIUzQkEam8vaoZQkQjEpnMvJsJQUQzEaDMy6uJMjYkEpDbvKuJQVMkEpDKzKqJMEQzI5Hry7uKMFRDIoDKvKyKIFM0IoHJzLuKKERTIgC5vayaGFM0MgHJ26yaGFJDMgGpva2aGUI0JAGozLucCEE0JAKo27yqCTI2JBKY27yrCUFEIxOY68uqCiFFMxKQ27y7ijFVMyKA27ysiSA0NSKAysyrijhjQyKR+AsICAgICAiAgAiACA==";

    /**
     * Collects the writes of every frame in order, so frames split over several writes come out as
     * one PCM stream.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Called on the decoding thread; ByteArrayOutputStream's methods are synchronized, and join
     * happens before the read, so the test sees every write.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener listener =
            (track, data, format) -> played.write(data, 0, data.length);

    @Before
    public void listen() {
        ShadowAudioTrack.addAudioDataListener(listener);
    }

    @After
    public void stopListening() {
        ShadowAudioTrack.removeAudioDataListener(listener);
    }

    private static short tone(int i) {
        // Sample i of a half-scale 440 Hz sine at 8000 samples per second: for i = 2,
        // sin(2π·880/8000) ≈ 0.637, and 0.5·32767·0.637 ≈ 10443.
        return (short) Math.round(0.5 * 32767 * Math.sin(2 * Math.PI * 440 * i / 8000));
    }

    /** Plays each frame with its own codec id. */
    private byte[] play(int[] codecIds, byte[]... frames) throws InterruptedException {
        // Filled before the thread starts; the thread reads it from its own thread.
        List<FileStartCallback> queue = Collections.synchronizedList(new ArrayList<FileStartCallback>());
        for (int i = 0; i < frames.length; i++) {
            FileStartCallback callback = new FileStartCallback();
            callback.iAudioCodecId = codecIds[i];
            callback.iAudioSampleRate = 8;
            callback.in_pBuffer = frames[i];
            callback.in_dwBufLen = frames[i].length;
            queue.add(callback);
        }
        DLAudioDecodeThread thread = new DLAudioDecodeThread(queue, null);
        // Set before start(); the test relies on this flag making the thread end once the queue is
        // used up.
        thread.onlyFramesDecodeExit = true;
        thread.start();
        // join gives up after 5 s, and then whatever was played so far is returned, so a stuck
        // thread shows up as a length mismatch rather than a hang.
        thread.join(5000);
        return played.toByteArray();
    }

    private static void assertTone(byte[] pcm, int samples) {
        ByteBuffer buffer = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        // Two bytes per 16-bit sample, little-endian as the shadow AudioTrack receives them.
        assertEquals(samples * 2, pcm.length);
        for (int i = 0; i < samples; i++) {
            // A tolerance of 1000 out of 32767 allows for the loss of both codecs.
            assertEquals("sample " + i, tone(i), buffer.getShort(), 1000);
        }
    }

    @Test
    public void g711ALawFramesPlayAsTheTone() throws Exception {
        // 480 samples of 2 bytes each make 960 bytes, read by javax.sound as 8 kHz, 16-bit, mono,
        // signed, little-endian.
        ByteBuffer pcm = ByteBuffer.allocate(960).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 480; i++) {
            pcm.putShort(tone(i));
        }
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        byte[] alaw = AudioSystem.getAudioInputStream(AudioFormat.Encoding.ALAW,
                new AudioInputStream(new ByteArrayInputStream(pcm.array()), format, 480)).readAllBytes();
        // A-law stores one byte per sample, so 480 samples give 480 bytes.
        assertEquals(480, alaw.length);
        byte[] first = java.util.Arrays.copyOfRange(alaw, 0, 160);
        // The tone is split into frames of 160 and 320 bytes, so the test also checks that frames
        // of different sizes are played back to back in order.
        byte[] rest = java.util.Arrays.copyOfRange(alaw, 160, 480);
        assertTone(play(new int[]{2, 2}, first, rest), 480);
    }

    @Test
    public void imaAdpcmBlockPlaysAsTheTone() throws Exception {
        byte[] pcm = play(new int[]{4}, Base64.getDecoder().decode(IMA_TONE));
        // the block holds 505 samples: the tone's 480, then the encoder's padding
        assertEquals(1010, pcm.length);
        assertTone(java.util.Arrays.copyOf(pcm, 960), 480);
    }

    @Test
    public void unknownCodecPassesItsBytesThrough() throws Exception {
        byte[] raw = {1, 2, 3, 4, 5, 6, 7, 8};
        assertArrayEquals(raw, play(new int[]{3}, raw));
    }

    @Test
    public void framesAfterARawFrameStillPlay() throws Exception {
        byte[] raw = {1, 2, 3, 4, 5, 6, 7, 8};
        // The raw frame gives its 8 bytes, and 160 A-law bytes give 160 samples, that is 320
        // bytes, so 328 in all, with the raw bytes first.
        byte[] pcm = play(new int[]{3, 2}, raw, new byte[160]);
        assertEquals(8 + 320, pcm.length);
        assertArrayEquals(raw, java.util.Arrays.copyOf(pcm, 8));
    }
}
