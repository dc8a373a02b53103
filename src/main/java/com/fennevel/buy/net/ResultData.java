package com.fennevel.buy.net;

/**
 * Envelope of every server answer: code 1 is success, msg the server's message, data the payload.
 */
public class ResultData<T> {

    public boolean error;

    public int code;

    public String msg;

    public T data;

    public T getData() {
        return data;
    }
}
