package com.audio;

import java.nio.ByteBuffer;

/**
 * Stand-in for the camera SDK's native AMR-NB decoder, which can't be had here and no served
 * package replaces: it decodes nothing and returns 0, which the caller treats as a failed frame.
 */
public class amrnbdec {

    public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
        return 0;
    }

    public void Cleanup() {
    }
}
