package com.audio;

import java.nio.ByteBuffer;

/**
 * Stand-in for the camera SDK's native G.711 A-law decoder: each input byte (from the input's
 * position to its limit) becomes one 16-bit little-endian PCM sample, written from index 0 of out.
 * Returns the number of bytes written.
 */
public class g711adec {

    public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
        int n = in.remaining();
        for (int i = 0; i < n; i++) {
            int a = (in.get(in.position() + i) & 0xff) ^ 0x55;
            int t = (a & 0x0f) << 4;
            int seg = (a & 0x70) >> 4;
            if (seg == 0) {
                t += 8;
            } else {
                t = (t + 0x108) << (seg - 1);
            }
            short s = (short) ((a & 0x80) != 0 ? t : -t);
            out.put(2 * i, (byte) s);
            out.put(2 * i + 1, (byte) (s >> 8));
        }
        return 2 * n;
    }
}
