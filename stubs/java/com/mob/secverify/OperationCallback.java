// Stand-in for Mob SecVerify (carrier one-click login), which Maven does not serve: the result
// callback of a SecVerify call.
package com.mob.secverify;

import com.mob.secverify.exception.VerifyException;

public abstract class OperationCallback<T> {
    public abstract void onComplete(T data);

    public abstract void onFailure(VerifyException e);
}
