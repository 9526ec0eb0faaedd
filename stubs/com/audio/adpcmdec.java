package com.audio;

import java.nio.ByteBuffer;

/**
 * Stand-in for the camera SDK's native ADPCM decoder, for IMA ADPCM in its common mono block form
 * (as in WAV files): a 4-byte header (first sample as 16-bit little-endian, step index, a reserved
 * byte), then 4-bit codes, low nibble first. The header's sample and one sample per code are
 * written from index 0 of out as 16-bit little-endian PCM. Returns the number of bytes written, 0
 * for a frame shorter than its header.
 */
public class adpcmdec {
    private static final int[] INDEX_TABLE = {-1, -1, -1, -1, 2, 4, 6, 8};
    private static final int[] STEP_TABLE = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
            2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899,
            15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};

    public int DecodeOneFrame(ByteBuffer in, ByteBuffer out) {
        int start = in.position();
        int n = in.remaining();
        if (n < 4) {
            return 0;
        }
        int predictor = (short) ((in.get(start) & 0xff) | (in.get(start + 1) << 8));
        int index = Math.min(Math.max(in.get(start + 2) & 0xff, 0), 88);
        int outPos = 0;
        outPos = put(out, outPos, predictor);
        for (int i = 4; i < n; i++) {
            int b = in.get(start + i) & 0xff;
            for (int code : new int[]{b & 0x0f, b >> 4}) {
                int step = STEP_TABLE[index];
                int diff = step >> 3;
                if ((code & 4) != 0) diff += step;
                if ((code & 2) != 0) diff += step >> 1;
                if ((code & 1) != 0) diff += step >> 2;
                predictor += (code & 8) != 0 ? -diff : diff;
                predictor = Math.min(Math.max(predictor, -32768), 32767);
                index = Math.min(Math.max(index + INDEX_TABLE[code & 7], 0), 88);
                outPos = put(out, outPos, predictor);
            }
        }
        return outPos;
    }

    private static int put(ByteBuffer out, int pos, int sample) {
        out.put(pos, (byte) sample);
        out.put(pos + 1, (byte) (sample >> 8));
        return pos + 2;
    }
}
