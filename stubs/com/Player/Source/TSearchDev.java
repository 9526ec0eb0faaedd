package com.Player.Source;

import java.io.Serializable;

/** Stand-in for the camera SDK's LAN search result: one device found on the local network. */
public class TSearchDev implements Serializable {
    public String sDevName;
    public String sIpaddr_1;
    public int iDevPort;
    public String sDevId;
    public int usChNum;
}
