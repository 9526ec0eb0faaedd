package com.Player.Core;

import com.Player.web.websocket.ClientCore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the camera SDK's device client (the cameras can't be had here): it answers the
 * custom functions the app calls from the devices that the cloud stand-in
 * ({@link com.Player.web.websocket.ClientCore}) keeps. An unknown device or function returns null,
 * as a failed call does.
 */
public class PlayerClient {
    /** Face-recognition/temperature info of an alarm: request {"alarmid", ...}. */
    private static final int GET_FACE_RECOGNITION_INFO = 0x10002;
    /** Review of a temperature alarm: request {"TaskId", "reviewTemperatureValue", "remarks", ...}. */
    private static final int SET_FACE_RECOGNITION_INFO = 0x1000D;
    /** A radar picture: request {"img": path}. */
    private static final int GET_RADAR_IMAGE = 65550;

    public byte[] CallCustomFunc(String deviceId, int funcId, byte[] payload) {
        ClientCore.Device device = ClientCore.getInstance().getDevice(deviceId);
        if (device == null) {
            return null;
        }
        JsonObject request = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply;
        synchronized (device) {
            switch (funcId) {
                case GET_FACE_RECOGNITION_INFO:
                    reply = faceInfo(device, request.get("alarmid").getAsString());
                    break;
                case SET_FACE_RECOGNITION_INFO:
                    reply = review(device, request);
                    break;
                case GET_RADAR_IMAGE:
                    reply = new JsonObject();
                    String picture = device.pictures.get(request.get("img").getAsString());
                    reply.addProperty("StatusCode", picture == null ? 1 : 0);
                    reply.addProperty("filedata", picture);
                    break;
                default:
                    return null;
            }
        }
        return reply.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * The record of the alarm (the id before any ":" of alarmid) with statusCode 0; 151 when the
     * device has no face database, 1 when it holds no record of the alarm.
     */
    private JsonObject faceInfo(ClientCore.Device device, String alarmId) {
        JsonObject reply = new JsonObject();
        if (device.faces == null) {
            reply.addProperty("statusCode", 151);
            return reply;
        }
        String id = alarmId.split(":")[0];
        for (JsonObject face : device.faces) {
            if (face.get("alarmid").getAsString().equals(id)) {
                reply = face.deepCopy();
                reply.addProperty("statusCode", 0);
                return reply;
            }
        }
        reply.addProperty("statusCode", 1);
        return reply;
    }

    /** Marks the record of the task reviewed with the temperature and remarks given. */
    private JsonObject review(ClientCore.Device device, JsonObject request) {
        JsonObject reply = new JsonObject();
        reply.addProperty("StatusCode", 1);
        if (device.faces != null) {
            for (JsonObject face : device.faces) {
                if (face.has("TaskId") && face.get("TaskId").getAsInt() == request.get("TaskId").getAsInt()) {
                    JsonObject snapface = face.getAsJsonObject("snapface");
                    snapface.addProperty("isReview", 1);
                    snapface.addProperty("reviewTemperatureValue", request.get("reviewTemperatureValue").getAsDouble());
                    snapface.addProperty("remarks", request.get("remarks").getAsString());
                    reply.addProperty("StatusCode", 0);
                }
            }
        }
        return reply;
    }

    public void CameraDisconnect() {
    }
}
