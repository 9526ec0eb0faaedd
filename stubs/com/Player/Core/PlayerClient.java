/*
 * Answers the app's device calls from the device records that ClientCore.getInstance() holds: a
 * login is checked against each record's online flag, user and password; a LAN search lists the
 * online records that have an IP; and custom functions read or change a record while holding its
 * lock, with firmware packages fetched over FTP and accepted by their MD5 and model header.
 */
package com.Player.Core;

import com.Player.Source.DevInfo;
import com.Player.Source.TSearchDev;
import com.Player.web.request.ConnectInfo;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the camera SDK's device client (the cameras can't be had here): it answers the
 * calls the app makes from the devices that the cloud stand-in
 * ({@link com.Player.web.websocket.ClientCore}) keeps from its seed file. Errors are the SDK's
 * codes: -101 wrong user, -102 wrong password, -112 offline or unknown, -9 no device at that
 * address. An unknown custom function returns null, as a failed call does.
 */
public class PlayerClient {
    /** Face-recognition/temperature info of an alarm: request {"alarmid", ...}. */
    private static final int GET_FACE_RECOGNITION_INFO = 0x10002;
    /** Review of a temperature alarm: request {"TaskId", "reviewTemperatureValue", "remarks", ...}. */
    private static final int SET_FACE_RECOGNITION_INFO = 0x1000D;
    /** A radar picture: request {"img": path}. */
    private static final int GET_RADAR_IMAGE = 65550;
    public static int NPC_D_MON_VENDOR_ID_HZXM = 1009;
    public static int NPC_D_MON_VENDOR_ID_UMSP = 1010;

    private final List<TSearchDev> found = new ArrayList<>();

    private static ClientCore.Device device(String devId) {
        return ClientCore.getInstance().getDevice(devId);
    }

    private static int login(ClientCore.Device device, String user, String pwd) {
        if (device == null || !device.online) {
            return -112;
        }
        if (!device.user.equals(user)) {
            return -101;
        }
        return device.pwd.equals(pwd) ? 0 : -102;
    }

    public int CameraGetDevInfo(String connectParams, DevInfo out) {
        ConnectInfo info = ConnectInfo.changetoConnectInfo(connectParams);
        ClientCore.Device device = device(info.umid);
        if (info.umid.isEmpty()) {
            for (ClientCore.Device d : ClientCore.getInstance().getDevices()) {
                if (!d.ip.isEmpty() && d.ip.equals(info.address) && d.port == info.port) {
                    device = d;
                }
            }
            if (device == null) {
                return -9;
            }
        }
        int result = login(device, info.user, info.pwd);
        if (result == 0) {
            out.sDevType = device.devType;
        }
        return result;
    }

    public void CameraDisconnect() {
    }

    public int CameraGetDevChNum(String umid, String user, String pwd) {
        ClientCore.Device device = device(umid);
        int result = login(device, user, pwd);
        return result == 0 ? device.chNum : result;
    }

    /** Searches the local network: the online devices that have a LAN address. */
    public int StartSearchDev(int timeout) {
        found.clear();
        for (ClientCore.Device device : ClientCore.getInstance().getDevices()) {
            if (device.online && !device.ip.isEmpty()) {
                TSearchDev dev = new TSearchDev();
                dev.sDevName = device.name;
                dev.sIpaddr_1 = device.ip;
                dev.iDevPort = device.port;
                dev.sDevId = device.sDevId;
                dev.usChNum = device.chNum;
                found.add(dev);
            }
        }
        return found.size();
    }

    public TSearchDev SearchDevByIndex(int index) {
        return found.get(index);
    }

    public void StopSearchDev() {
        found.clear();
    }

    public byte[] CallCustomFunc(String deviceId, int funcId, byte[] payload) {
        ClientCore.Device device = device(deviceId);
        if (device == null) {
            return null;
        }
        synchronized (device) {
            switch (funcId) {
                case 65545: {
                    Map<String, Object> reply = new HashMap<>();
                    reply.put("AlaramOutStatus", device.outputs);
                    reply.put("ExtcardStatus", device.extcards);
                    return new Gson().toJson(reply).getBytes();
                }
                case 65546: {
                    JSONObject request = JSONObject.parseObject(new String(payload));
                    List<ClientCore.Output> outputs = request.getIntValue("IsExtcard") == 1 ? device.extcards : device.outputs;
                    int status = 1;
                    for (ClientCore.Output output : outputs) {
                        if (output.OutId == request.getIntValue("OutId")) {
                            output.status = request.getIntValue("Status");
                            status = 0;
                        }
                    }
                    return ("{\"StatusCode\":" + status + "}").getBytes();
                }
                case 0x10003:
                    return (new String(payload).contains(device.model) ? "1" : "0").getBytes();
                case 0x10004:
                    device.upgradeProgress = fetchPackage(device, new String(payload)) ? 0 : -1;
                    return (device.upgradeProgress == 0 ? "1" : "0").getBytes();
                case 0x10005:
                    if (device.upgradeProgress >= 0 && device.upgradeProgress < 100) {
                        device.upgradeProgress += 25;
                    }
                    return String.valueOf(device.upgradeProgress).getBytes();
                case 0x10006:
                    return device.version.getBytes();
            }
            JsonObject request = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply;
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
            return reply.toString().getBytes(StandardCharsets.UTF_8);
        }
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

    /**
     * Fetches the package that the request names ({@code <path>@<md5>.pkg@port@host@user@password})
     * from the FTP server and accepts it when its MD5 matches its name and its header carries the
     * device's model.
     */
    private static boolean fetchPackage(ClientCore.Device device, String request) {
        String[] parts = request.split("@");
        if (parts.length < 6) {
            return false;
        }
        FTPClient ftp = new FTPClient();
        try {
            ftp.connect(parts[3], Integer.parseInt(parts[2]));
            if (!ftp.login(parts[4], parts[5])) {
                return false;
            }
            ftp.enterLocalPassiveMode();
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (!ftp.retrieveFile(parts[1], data)) {
                return false;
            }
            byte[] bytes = data.toByteArray();
            String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
            String header = new String(bytes, 0, Math.min(133, bytes.length));
            return parts[1].equals(md5 + ".pkg") && header.contains(device.model);
        } catch (Exception e) {
            return false;
        } finally {
            try {
                ftp.disconnect();
            } catch (Exception ignored) {
            }
        }
    }
}
