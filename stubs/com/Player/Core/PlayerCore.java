package com.Player.Core;

import android.content.Context;

import com.Player.Source.TMp4FileInfo;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the camera SDK's player core (its native player can't be had here): only the MP4
 * file facts, read from the file's own header (the moov box's mvhd: time scale and duration). A
 * file it can't read gives a length of 0.
 */
public class PlayerCore {

    public PlayerCore(Context context) {
    }

    public TMp4FileInfo GetMp4FileInfo(String path) {
        TMp4FileInfo info = new TMp4FileInfo();
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            long moov = findBox(file, 0, file.length(), "moov");
            long mvhd = moov < 0 ? -1 : findBox(file, moov + 8, file.length(), "mvhd");
            if (mvhd >= 0) {
                file.seek(mvhd + 8);
                int version = file.readUnsignedByte();
                file.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = file.readInt() & 0xffffffffL;
                long duration = version == 1 ? file.readLong() : file.readInt() & 0xffffffffL;
                if (timescale > 0) {
                    info.totaltime = (int) (duration / timescale);
                }
            }
        } catch (IOException e) {
            // not an MP4 file this can read: length 0
        }
        return info;
    }

    /** The offset of the first box of that type between start and end, or -1. */
    private static long findBox(RandomAccessFile file, long start, long end, String type) throws IOException {
        long offset = start;
        while (offset + 8 <= end) {
            file.seek(offset);
            long size = file.readInt() & 0xffffffffL;
            byte[] name = new byte[4];
            file.readFully(name);
            if (size == 1) {
                size = file.readLong();
            } else if (size == 0) {
                size = end - offset;
            }
            if (new String(name, "ISO-8859-1").equals(type)) {
                return offset;
            }
            if (size < 8) {
                return -1;
            }
            offset += size;
        }
        return -1;
    }
}
