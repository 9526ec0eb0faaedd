/*
 * Holds the signed-in user's name, which is empty rather than null until set.
 */
package com.teldarix.entity;

/** The signed-in user. */
public class UserInfo {
    private String sUserName = "";

    public String getsUserName() {
        return sUserName;
    }

    public void setsUserName(String sUserName) {
        this.sUserName = sUserName;
    }
}
