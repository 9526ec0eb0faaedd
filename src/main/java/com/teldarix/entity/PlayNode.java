/*
 * Wraps one entry of the cloud node list, either a device or a channel. The constructor parses the
 * connection parameter text once and caches the channel number, address and device id. getInfo
 * parses the same text again to build a player connection record. APP.setNodes links each device
 * to its channels through the channels list.
 */
package com.teldarix.entity;

import com.Player.Source.TDevNodeInfor;
import com.Player.web.request.ConnectInfo;
import com.Player.web.response.DevItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A device of the account, or one of its channels, as the cloud lists it.
 */
public class PlayNode implements Serializable {
    public DevItemInfo node;
    public String connecParams;
    public int devChNo;
    /**
     * APP.setNodes adds each channel here on the node of its device.
     */
    public List<PlayNode> channels = new ArrayList<PlayNode>();
    public boolean isSelected;
    public boolean hasFile;
    public String ip;
    public String umid;

    public PlayNode(DevItemInfo node) {
        this.node = node;
        connecParams = node.connParams;
        ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(connecParams);
        devChNo = connectInfo.DevChNo;
        ip = connectInfo.address;
        umid = connectInfo.umid;
    }

    public String getDeviceId() {
        return node.sDevId;
    }

    public String getName() {
        return node.sNodeName;
    }

    public int getNodeId() {
        // Node ids are held as text; parseInt throws NumberFormatException when one is not a
        // decimal integer.
        return Integer.parseInt(node.dwNodeId);
    }

    public int getParentId() {
        return Integer.parseInt(node.dwParentNodeId);
    }

    public int getChNo() {
        return devChNo;
    }

    public boolean isOnline() {
        // Only ucDevState 1 counts as online; any other value shows as offline.
        return node.ucDevState == 1;
    }

    public TDevNodeInfor getInfo() {
        // connecParams is parsed again on each call, so a later change to it shows here but not in
        // devChNo, ip or umid.
        ConnectInfo connectInfo = ConnectInfo.changetoConnectInfo(connecParams);
        TDevNodeInfor info = new TDevNodeInfor();
        info.pDevId = connectInfo.umid;
        info.pAddress = connectInfo.address;
        info.devport = connectInfo.port;
        info.pDevUser = connectInfo.user;
        info.pDevPwd = connectInfo.pwd;
        info.iChNo = connectInfo.DevChNo;
        info.devicetype = node.id_type;
        info.streamtype = connectInfo.streamType;
        info.iNodeType = node.iNodeType;
        info.dwVendorId = node.usVendorId;
        return info;
    }

    @Override
    public String toString() {
        return "PlayNode{" + node.dwNodeId + " " + node.sNodeName + " " + node.sDevId + "}";
    }
}
