package com.Player.Source;

import java.io.Serializable;

/** Stand-in for the camera SDK's device node details. */
public class TDevNodeInfor implements Serializable {
    public String pDevId;
    public String pAddress;
    public int devport;
    public String pDevUser;
    public String pDevPwd;
    public int iChNo;
    public int devicetype;
    public int streamtype;
    public int iNodeType;
    public int dwVendorId;
}
