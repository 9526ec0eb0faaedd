package com.audio;

import java.nio.ByteBuffer;

/**
 * Stand-in for the camera SDK's native decoder of one vendor's ADPCM variant, whose layout isn't
 * known here: it decodes nothing and returns 0, which the caller treats as a failed frame.
 */
public class junjiadpcmdec {

    public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
        return 0;
    }
}
