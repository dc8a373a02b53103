// Stand-in for Mob SecVerify (carrier one-click login), which Maven does not serve: the failure
// a SecVerify call reports.
package com.mob.secverify.exception;

public class VerifyException extends Exception {
    public VerifyException(String message) {
        super(message);
    }
}
