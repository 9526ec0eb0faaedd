/*
 * Stand-in for com.codersun.fingerprintcompat (not served): told when the enrolled fingers change.
 */
package com.codersun.fingerprintcompat;

public abstract class AonFingerChangeCallback {
    public abstract void onFingerDataChange();
}
