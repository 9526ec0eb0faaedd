/*
 * Application object that holds shared state: the current user, the cloud client and the device
 * tree in three collections. getListFromServer asks the client for the node list. Its reply
 * handler rebuilds the tree through setNodes on success and then broadcasts "refresh_data" with a
 * success flag, which list screens use to redraw. The collections are cleared and refilled in
 * place, so holders of their references see the new contents.
 */
package com.teldarix.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.Player.web.response.DevItemInfo;
import com.Player.web.websocket.ClientCore;
import com.teldarix.entity.PlayNode;
import com.teldarix.entity.UserInfo;
import com.utils.L;
import com.utils.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application: the signed-in user, the cloud client and the account's device tree.
 */
public class APP extends Application {
    /**
     * Set in onCreate; null until the application object is created.
     */
    public static APP app;

    public int taskId;
    public int activityCount;
    public String currentActivity;
    public UserInfo currentUser = new UserInfo();
    public ClientCore client;

    /** The account's devices. */
    public List<PlayNode> parentList = new ArrayList<PlayNode>();
    /** Devices by device id. */
    public Map<String, PlayNode> parentMap = new HashMap<String, PlayNode>();
    /** Each device's channels, by the device's node id as text. */
    public Map<String, List<PlayNode>> cameraMap = new HashMap<String, List<PlayNode>>();

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        T.init(this);
        client = ClientCore.getInstance();
    }

    public static APP getInstance(Context context) {
        // Casts the application context, so this throws ClassCastException if the running
        // application is not an APP.
        return (APP) context.getApplicationContext();
    }

    /**
     * Loads the account's device tree and sends the "refresh_data" broadcast with extra
     * "success" when the reply is in.
     */
    public void getListFromServer() {
        // new Handler(callback) binds to the calling thread's Looper, so the reply runs on that
        // thread; a thread without a Looper makes this throw.
        client.getNodeList(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                ClientCore.ResponseNodeList response = (ClientCore.ResponseNodeList) msg.obj;
                // Success needs a reply with a header whose code e is 200; a null reply or header
                // counts as failure and leaves the previous tree in place.
                boolean success = response != null && response.h != null && response.h.e == 200;
                if (success) {
                    setNodes(response.b.nodes);
                }
                L.d("getListFromServer success:" + success);
                // Sent in both cases so listeners can stop waiting; the extra tells them whether
                // the tree was rebuilt.
                sendBroadcast(new Intent("refresh_data").putExtra("success", success));
                return false;
            }
        }));
    }

    /**
     * Two passes: the first makes each node with parent id "0" a device and gives it an empty
     * channel list under its node id; the second adds each node whose parent id matches a device
     * as that device's channel.
     */
    void setNodes(DevItemInfo[] nodes) {
        clearData();
        for (DevItemInfo info : nodes) {
            if ("0".equals(info.dwParentNodeId)) {
                PlayNode device = new PlayNode(info);
                parentList.add(device);
                parentMap.put(info.sDevId, device);
                cameraMap.put(info.dwNodeId, new ArrayList<PlayNode>());
            }
        }
        // Example: a node with dwNodeId "5" and parent "0" is a device; a node with parent "5" is
        // then added to cameraMap["5"] and to that device's channels list.
        for (DevItemInfo info : nodes) {
            List<PlayNode> channels = cameraMap.get(info.dwParentNodeId);
            if (channels != null) {
                PlayNode channel = new PlayNode(info);
                channels.add(channel);
                // Finds the device by the channel's own sDevId, so a channel must carry its
                // device's id, or this get returns null.
                parentMap.get(info.sDevId).channels.add(channel);
            }
        }
    }

    public void clearData() {
        parentList.clear();
        parentMap.clear();
        cameraMap.clear();
    }
}
