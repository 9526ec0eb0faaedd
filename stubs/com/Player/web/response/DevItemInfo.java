package com.Player.web.response;

import java.io.Serializable;

/**
 * Stand-in for the camera SDK's device-tree node as the server lists it: a device (parent id "0")
 * or one of its channels.
 */
public class DevItemInfo implements Serializable {
    public String dwNodeId;
    public String dwParentNodeId = "0";
    public String sDevId = "";
    public String sNodeName;
    public int iNodeType;
    public int usVendorId;
    public int ucDevState;
    public int id_type;
    public String connParams = "";

    /** Joins a device's connection settings into the text that {@code ConnectInfo} reads back. */
    public static String toConnectParams(int vendorId, String umid, String address, int port, String user,
                                         String pwd, int chNo, int chNo2, int streamType) {
        return "vendor=" + vendorId + ",umid=" + umid + ",address=" + address + ",port=" + port
                + ",user=" + user + ",pwd=" + pwd + ",ch=" + chNo + ",ch2=" + chNo2 + ",streamtype=" + streamType;
    }
}
