package com.Player.Source;

/**
 * Stand-in for the camera SDK's frame record: one audio frame as the SDK hands it over (codec id,
 * sample rate in kHz, the frame's bytes and their length).
 */
public class FileStartCallback {
    public int iAudioCodecId;
    public int iAudioSampleRate;
    public byte[] in_pBuffer;
    public int in_dwBufLen;
}
