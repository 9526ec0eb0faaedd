package com.Player.Source;

/** Stand-in for the camera SDK's MP4 file facts: the length in seconds. */
public class TMp4FileInfo {
    public int totaltime;
}
