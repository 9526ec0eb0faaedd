package com.Player.Source;

/** Stand-in for the camera SDK's device details (filled by PlayerClient.CameraGetDevInfo). */
public class DevInfo {
    public String sDevType = "";

    @Override
    public String toString() {
        return "DevInfo{sDevType=" + sDevType + "}";
    }
}
