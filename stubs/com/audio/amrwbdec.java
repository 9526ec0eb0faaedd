package com.audio;

/** Stand-in for the camera SDK's native AMR-WB decoder: the app only cleans it up. */
public class amrwbdec {

    public void Cleanup() {
    }
}
