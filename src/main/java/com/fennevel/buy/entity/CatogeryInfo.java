package com.fennevel.buy.entity;

import java.util.List;

/**
 * Category answer: one entry per goods tab.
 */
public class CatogeryInfo {

    public List<TitleInfo> list;

    /**
     * One category: its tab title.
     */
    public static class TitleInfo {

        public String name;
    }
}
