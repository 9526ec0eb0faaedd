package com.Player.web.request;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the camera SDK's connection settings, read from the text DevItemInfo.toConnectParams writes. */
public class ConnectInfo {
    public int vendorId;
    public String umid = "";
    public String address = "";
    public int port;
    public String user = "";
    public String pwd = "";
    public int DevChNo;
    public int streamType;

    public static ConnectInfo changetoConnectInfo(String connectParams) {
        Map<String, String> values = new HashMap<>();
        if (connectParams != null) {
            for (String pair : connectParams.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        ConnectInfo info = new ConnectInfo();
        info.vendorId = number(values.get("vendor"));
        info.umid = text(values.get("umid"));
        info.address = text(values.get("address"));
        info.port = number(values.get("port"));
        info.user = text(values.get("user"));
        info.pwd = text(values.get("pwd"));
        info.DevChNo = number(values.get("ch"));
        info.streamType = number(values.get("streamtype"));
        return info;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
