package com.video.h264;

/**
 * The video side of the decoding threads; DLAudioDecodeThread logs under its name.
 */
public class DLVideoDecodeThread extends Thread {
}
