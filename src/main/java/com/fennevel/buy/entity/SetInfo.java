package com.fennevel.buy.entity;

import java.util.List;

/**
 * Settings answer: the web pages (policies, contact) the app links to.
 */
public class SetInfo {

    public List<WebInfo> list;

    /**
     * One web page: its title and address.
     */
    public static class WebInfo {

        public String name;

        public String url;
    }
}
