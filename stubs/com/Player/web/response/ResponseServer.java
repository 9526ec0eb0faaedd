package com.Player.web.response;

/** Stand-in for the camera SDK's best-server reply: the header and the chosen server address. */
public class ResponseServer extends ResponseCommon {
    public String server;

    public ResponseServer(int e, String msg, String server) {
        super(e, msg);
        this.server = server;
    }
}
