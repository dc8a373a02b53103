package com.fennevel.buy.util;

/**
 * Event bus message carrying one value.
 */
public class Events<T> {

    public T data;

    public Events(T data) {
        this.data = data;
    }
}
