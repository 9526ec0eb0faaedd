package com.Player.web.response;

/**
 * Stand-in for the camera SDK's common server reply (not served by any registry): a header whose
 * {@code e} is the status, 200 on success, 405/451 when the login has expired.
 */
public class ResponseCommon {
    public Header h;

    public static class Header {
        public int e;
        public String msg;

        public Header(int e, String msg) {
            this.e = e;
            this.msg = msg;
        }
    }

    public ResponseCommon(int e, String msg) {
        h = new Header(e, msg);
    }
}
