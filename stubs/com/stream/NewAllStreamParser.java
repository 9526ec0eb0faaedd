package com.stream;

/** Stand-in for the camera SDK's stream parser: only the switch for local UDP device search. */
public class NewAllStreamParser {
    public static boolean in_usLocalDevUdp;
}
