package com.fennevel.buy.entity;

/**
 * Event bus message: a key and its text value.
 */
public class EventData {

    public String eventKey;

    public String data;
}
