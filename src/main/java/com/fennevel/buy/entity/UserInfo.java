package com.fennevel.buy.entity;

/**
 * Login answer: the token sent with later requests.
 */
public class UserInfo {

    public String token;
}
