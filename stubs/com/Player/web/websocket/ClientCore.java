package com.Player.web.websocket;

import android.os.Handler;

import com.Player.Core.Constants;
import com.Player.web.response.AlarmInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.NotifyStateInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the camera SDK's cloud client (the vendor's server and cameras can't be had here).
 * It keeps accounts, their devices and alarms in memory, seeded from the JSON file that the system
 * property {@code camera.cloud.seed} names (default {@code stubs/cloud-seed.json}), and answers
 * through the given Handler with {@code msg.obj} as the callers cast it: status 200 on success,
 * 405 when no one is logged in. It keeps each device's alarm push settings as they are set.
 */
public class ClientCore {
    public static final String SEED_PROPERTY = "camera.cloud.seed";
    public static boolean isKeDaDev;

    private static ClientCore instance;

    /** The seed file's form: the accounts of the cloud. */
    public static class Cloud {
        public List<Account> accounts = new ArrayList<>();
        public List<Device> devices = new ArrayList<>();
    }

    /** A camera's own records, which the device client stand-in ({@code PlayerClient}) answers from. */
    public static class Device {
        public String sDevId;
        /**
         * Its face-recognition/temperature records: each the body of its reply to an alarm's
         * query, with "alarmid" (the cloud's alarm) and "TaskId" (the review task). Null when the
         * device has no face database.
         */
        public List<JsonObject> faces;
        /** Its pictures (radar snapshots) by path, Base64. */
        public Map<String, String> pictures = new HashMap<>();
        /**
         * Its credentials, state and channel count, its LAN address (empty when it is not on the
         * local network), alarm outputs, firmware and the model text its upgrade packages carry.
         */
        public String name = "";
        public String user = "admin";
        public String pwd = "";
        public boolean online = true;
        public String devType = "";
        public String version = "";
        public int chNum = 1;
        public String ip = "";
        public int port;
        public List<Output> outputs = new ArrayList<>();
        public List<Output> extcards = new ArrayList<>();
        public String model = "";
        /** Upgrade progress in percent, -1 while no upgrade runs. */
        public transient int upgradeProgress = -1;
    }

    /** An alarm output (or extension card output) of a device; status 1 or 2. */
    public static class Output {
        public int OutId;
        public String IOAlias;
        public int RecoverTime;
        public int status;
        public int NcOrNo;
    }

    public static class Account {
        public String user;
        public String password;
        public List<DevItemInfo> nodes = new ArrayList<>();
        public List<AlarmInfo> alarms = new ArrayList<>();
    }

    /** Reply to {@link #getNodeList(Handler)}: the account's device tree. */
    public static class ResponseNodeList extends ResponseCommon {
        public Body b = new Body();

        public static class Body {
            @SerializedName("nodes")
            public DevItemInfo[] nodes = new DevItemInfo[0];
        }

        public ResponseNodeList(int e, String msg) {
            super(e, msg);
        }
    }

    protected final Cloud cloud;
    /** Each device's alarm push settings, by device id; none set until alarmSettings. */
    private final Map<String, ResponseQueryAlarmSettings.DevAlarmSetting> alarmSettings = new HashMap<>();
    protected Account current;
    private String host;

    protected ClientCore(Cloud cloud) {
        this.cloud = cloud;
    }

    public static synchronized ClientCore getInstance() {
        if (instance == null) {
            instance = new ClientCore(loadSeed(System.getProperty(SEED_PROPERTY, "stubs/cloud-seed.json")));
        }
        return instance;
    }

    static Cloud loadSeed(String path) {
        try (Reader reader = new FileReader(path)) {
            Cloud cloud = new Gson().fromJson(reader, Cloud.class);
            return cloud != null ? cloud : new Cloud();
        } catch (Exception e) {
            return new Cloud();
        }
    }

    protected static void reply(Handler handler, Object response) {
        if (handler != null) {
            handler.obtainMessage(0, response).sendToTarget();
        }
    }

    public void setupHost(String host, int port, String imsi, int language, String appId,
                          String versionName, String s1, String s2) {
        this.host = port > 0 ? host + ":" + port : host;
    }

    public String[] getCurrentServer() {
        return new String[]{host};
    }

    public void getCurrentBestServer(String userName, Handler handler) {
        reply(handler, new ResponseServer(200, "OK", host));
    }

    public synchronized void loginServerAtUserId(String userId, String user, String pwd, Handler handler) {
        current = null;
        for (Account account : cloud.accounts) {
            if (account.user.equals(user)) {
                if (account.password.equals(pwd)) {
                    current = account;
                    reply(handler, new ResponseCommon(200, "OK"));
                } else {
                    reply(handler, new ResponseCommon(402, "Wrong password"));
                }
                return;
            }
        }
        reply(handler, new ResponseCommon(401, "No such user"));
    }

    public synchronized void logoutServer(Handler handler) {
        current = null;
        reply(handler, new ResponseCommon(200, "OK"));
    }

    public synchronized boolean IsLogin() {
        return current != null;
    }

    public boolean isLocalList() {
        return false;
    }

    /** The devices of the seed, as the device side knows them. */
    public List<Device> getDevices() {
        return cloud.devices;
    }

    /**
     * Adds a device with its channels to the account's tree: the device under parentId, each
     * channel under the device, all with the given connection settings (channel number per channel).
     */
    public synchronized void addNodeInfo(String name, String parentId, int nodeType, int idType, int vendorId,
                                         String devId, String address, int port, String user, String pwd,
                                         int chNum, int chNum2, int streamType, int i1, int i2, Handler handler) {
        if (current == null) {
            reply(handler, new ResponseCommon(405, "Not logged in"));
            return;
        }
        int nextId = 0;
        for (DevItemInfo node : current.nodes) {
            nextId = Math.max(nextId, Integer.parseInt(node.dwNodeId));
        }
        nextId = (nextId / 100 + 1) * 100;
        int state = 0;
        for (Device device : cloud.devices) {
            if (device.online && (devId.length() > 0 ? device.sDevId.equals(devId) : device.ip.equals(address))) {
                state = 1;
            }
        }
        DevItemInfo device = node(nextId, parentId, devId, name, nodeType, idType, vendorId, state,
                DevItemInfo.toConnectParams(vendorId, devId, address, port, user, pwd, chNum, chNum2, streamType));
        current.nodes.add(device);
        for (int ch = 1; ch <= chNum; ch++) {
            current.nodes.add(node(nextId + ch, device.dwNodeId, devId, name + " CH" + ch, 2, idType, vendorId, state,
                    DevItemInfo.toConnectParams(vendorId, devId, address, port, user, pwd, ch, ch, streamType)));
        }
        reply(handler, new ResponseCommon(200, "OK"));
    }

    private static DevItemInfo node(int id, String parentId, String devId, String name, int nodeType, int idType,
                                    int vendorId, int state, String connParams) {
        DevItemInfo node = new DevItemInfo();
        node.dwNodeId = String.valueOf(id);
        node.dwParentNodeId = parentId;
        node.sDevId = devId;
        node.sNodeName = name;
        node.iNodeType = nodeType;
        node.id_type = idType;
        node.usVendorId = vendorId;
        node.ucDevState = state;
        node.connParams = connParams;
        return node;
    }

    /** Changes a node of the account's tree: its name, kind and connection settings. */
    public synchronized void modifyNodeInfo(String nodeId, String name, int nodeType, int idType, int vendorId,
                                            String devId, String address, int port, String user, String pwd,
                                            int chNo, int streamType, String s1, int i1, Handler handler) {
        if (current == null) {
            reply(handler, new ResponseCommon(405, "Not logged in"));
            return;
        }
        for (DevItemInfo node : current.nodes) {
            if (node.dwNodeId.equals(nodeId)) {
                node.sNodeName = name;
                node.iNodeType = nodeType;
                node.id_type = idType;
                node.usVendorId = vendorId;
                node.sDevId = devId;
                node.connParams = DevItemInfo.toConnectParams(vendorId, devId, address, port, user, pwd, chNo, chNo,
                        streamType);
                reply(handler, new ResponseCommon(200, "OK"));
                return;
            }
        }
        reply(handler, new ResponseCommon(404, "No such node"));
    }

    public synchronized void getNodeList(Handler handler) {
        if (current == null) {
            reply(handler, new ResponseNodeList(405, "Not logged in"));
            return;
        }
        ResponseNodeList response = new ResponseNodeList(200, "OK");
        // copies, as a reply off the network would be: the app's changes stay its own
        Gson gson = new Gson();
        response.b.nodes = gson.fromJson(gson.toJson(current.nodes), DevItemInfo[].class);
        reply(handler, response);
    }

    /**
     * A page (from 1) of the account's alarms whose event is one of alarmEvents (all when null),
     * newest first. devId, beginTime and endTime narrow nothing: the app always passes null.
     */
    public synchronized void queryAlarm(int page, int pageSize, String userName, String devId, int[] alarmEvents,
                                        String beginTime, String endTime, Handler handler) {
        if (current == null || !current.user.equals(userName)) {
            reply(handler, new ResponseQueryAlarm(405, "Not logged in"));
            return;
        }
        List<AlarmInfo> found = new ArrayList<>();
        for (AlarmInfo alarm : current.alarms) {
            if (alarmEvents == null || Arrays.stream(alarmEvents).anyMatch(e -> e == alarm.alarm_event)) {
                found.add(alarm);
            }
        }
        Collections.sort(found, Comparator.comparing((AlarmInfo a) -> a.alarm_time).reversed());
        int from = Math.min((page - 1) * pageSize, found.size());
        int to = Math.min(from + pageSize, found.size());
        ResponseQueryAlarm response = new ResponseQueryAlarm(200, "OK");
        response.b.alarms = found.subList(from, to).toArray(new AlarmInfo[0]);
        reply(handler, response);
    }

    /** Removes the account's alarms with these ids. */
    public synchronized void deleteAlarm(String[] alarmIds, Handler handler) {
        if (current == null) {
            reply(handler, new ResponseCommon(405, "Not logged in"));
            return;
        }
        List<String> ids = Arrays.asList(alarmIds);
        current.alarms.removeIf(alarm -> ids.contains(alarm.alarm_id));
        reply(handler, new ResponseCommon(200, "OK"));
    }

    /** The camera with this device id, or null when the cloud knows none. */
    public synchronized Device getDevice(String devId) {
        for (Device device : cloud.devices) {
            if (device.sDevId.equals(devId)) {
                return device;
            }
        }
        return null;
    }

    public void queryAlarmSettings(String devId, Handler handler) {
        queryAlarmSettings(new String[]{devId}, handler);
    }

    public synchronized void queryAlarmSettings(String[] devIds, Handler handler) {
        if (current == null) {
            reply(handler, new ResponseQueryAlarmSettings(405, "Not logged in"));
            return;
        }
        ResponseQueryAlarmSettings response = new ResponseQueryAlarmSettings(200, "OK");
        response.b.devs = new ResponseQueryAlarmSettings.DevAlarmSetting[devIds.length];
        for (int i = 0; i < devIds.length; i++) {
            response.b.devs[i] = alarmSetting(devIds[i]);
        }
        reply(handler, response);
    }

    /**
     * onOff 1 sets the events on each device and a phone push to pushToken; 2 turns the push off,
     * clearing both.
     */
    public synchronized void alarmSettings(int onOff, String pushToken, int[] events, Handler handler, String[] devIds) {
        if (current == null) {
            reply(handler, new ResponseCommon(405, "Not logged in"));
            return;
        }
        for (String devId : devIds) {
            ResponseQueryAlarmSettings.DevAlarmSetting setting = alarmSetting(devId);
            setting.alarm_events = onOff == 1 ? events.clone() : new int[0];
            setting.notifies = onOff == 1
                    ? new NotifyStateInfo[]{new NotifyStateInfo(Constants.NPC_D_MON_ALARM_NOTIFY_TYPE_PHONE_PUSH, pushToken)}
                    : new NotifyStateInfo[0];
        }
        reply(handler, new ResponseCommon(200, "OK"));
    }

    private ResponseQueryAlarmSettings.DevAlarmSetting alarmSetting(String devId) {
        ResponseQueryAlarmSettings.DevAlarmSetting setting = alarmSettings.get(devId);
        if (setting == null) {
            setting = new ResponseQueryAlarmSettings.DevAlarmSetting();
            setting.dev_id = devId;
            alarmSettings.put(devId, setting);
        }
        return setting;
    }
}
