package com.Player.Core;

/**
 * Stand-in for the camera SDK's device client (the cameras can't be had here): it answers the
 * custom functions the app calls from the devices that the cloud stand-in
 * ({@link com.Player.web.websocket.ClientCore}) keeps. An unknown function returns null, as a
 * failed call does.
 */
public class PlayerClient {

    public byte[] CallCustomFunc(String deviceId, int funcId, byte[] payload) {
        switch (funcId) {
            default:
                return null;
        }
    }

    public void CameraDisconnect() {
    }
}
