package com.fennevel.buy.entity;

import java.util.List;

/**
 * Reward video answer: the videos watched today.
 */
public class DetailVideoInfo {

    public List<String> list;
}
