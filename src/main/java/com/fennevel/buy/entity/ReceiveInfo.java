package com.fennevel.buy.entity;

/**
 * Claim answer: the gift page address.
 */
public class ReceiveInfo {

    public String tlj_url;
}
