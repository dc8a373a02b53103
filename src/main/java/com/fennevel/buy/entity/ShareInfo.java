package com.fennevel.buy.entity;

/**
 * Invite share answer: the page to share with its title and description.
 */
public class ShareInfo {

    public String url;

    public String title;

    public String desc;
}
