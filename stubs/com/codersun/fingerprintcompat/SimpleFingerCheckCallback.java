/*
 * Stand-in for com.codersun.fingerprintcompat (not served): the result of a fingerprint check.
 */
package com.codersun.fingerprintcompat;

public abstract class SimpleFingerCheckCallback {
    public abstract void onSucceed();

    public abstract void onCancel();

    public abstract void onError(String error);
}
