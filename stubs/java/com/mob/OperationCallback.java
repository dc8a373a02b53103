// Stand-in for MobSDK, which Maven does not serve: the result callback of a Mob call.
package com.mob;

public abstract class OperationCallback<T> {
    public abstract void onComplete(T data);

    public abstract void onFailure(Throwable t);
}
